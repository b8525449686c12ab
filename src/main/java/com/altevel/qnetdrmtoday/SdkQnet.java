package com.altevel.qnetdrmtoday;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.HttpDataSource;

/**
 * QNET SDK for Android.
 * Support integration with exoplayer2.
 */
public class SdkQnet implements Player.EventListener , QnetCallbackRequest.LicenseCallback {
  /**
   * Manifest meta-data key of the operator id.
   */
  public static final String QNET_OPERATOR = "com.qnet.operatorid";
  /**
   * Manifest meta-data key of the sandbox flag.
   */
  public static final String QNET_SANDBOX = "com.qnet.sandbox";


  /**
   * Target exo player.
   */
  private SimpleExoPlayer player;
  /**
   * Merchant passed to the license request.
   */
  private String merchant;
  /**
   * The Application context.
   */
  private Context context;
  /**
   * Singleton instance.
   */
  private static SdkQnet instance;

  /**
   * Package-private, so code outside this package obtains the object through getInstance.
   */
  SdkQnet() {

  }

  /**
   * Get singleton instance of SdkQnet
   *
   * @return Instance object.
   */
  public static SdkQnet getInstance() {
    // Created on the first call; every later call returns that same object.
    if (instance == null) {
      instance = new SdkQnet();
    }
    return instance;
  }

  public Context getContext() {
    return context;
  }

  public String getMerchant() {
    return merchant;
  }

  public SimpleExoPlayer getPlayer() {
    return player;
  }

  public void setMerchant(String merchant) {
    this.merchant = merchant;
  }

  public void setPlayer(SimpleExoPlayer player) {
    this.player = player;
  }

  /**
   * Is request to sandbox. Check metadata with key <code>QNET_SANDBOX</code> to set value.
   *
   * @return is sandbox or not.
   */
  private Boolean isSandbox() {
    // MetaDataReader returns the value as a decimal string, and any value above zero enables
    // sandbox. For example, "1" means sandbox and "0" means not.
    String value = MetaDataReader.readMetaData(getContext(), QNET_SANDBOX);
    return value != null && Integer.valueOf(value) > 0;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * Validate configuration for simple to use.
   *
   * @param context Application context.
   */
  public void validSetup(Context context) {
    // Stores the context first, because the meta-data lookups below read it through getContext().
    // This must also run before qnetCallback, which reads manifest meta-data the same way.
    setContext(context);
    // Missing operator Id.
    if (MetaDataReader.readMetaData(getContext(), QNET_OPERATOR) == null) {
      String message = "Not found Operator. Please config key %s in manifest";
      Log.e("SdkQnet", String.format(message, QNET_OPERATOR));
    }
    // Other implementation for simple player .
    if (this.player instanceof SimpleExoPlayer) {
    }
  }

  /**
   * Builds the DRM callback for one piece of content. It copies the sandbox flag, the merchant
   * (only when set) and the manifest operator id onto the request.
   */
  public MediaDrmCallback qnetCallback(String contentId, String uri, HttpDataSource.Factory callback) {
    QnetCallbackRequest drmCallback = new QnetCallbackRequest(contentId, uri,
            callback);
    // This SDK receives the onFetchingLicense and onFetchedLicense notifications for this request.
    drmCallback.setLicenseCallback(this);
    // Sandbox mode.
    drmCallback.setSandbox(isSandbox());
    // Merchant.
    if (merchant != null) {
      drmCallback.setMerchant(merchant);
    }
    // Set operator id to the request.
    if (MetaDataReader.readMetaData(getContext(), QNET_OPERATOR) == null) {
      String message = "Not found Operator. Please config key %s in manifest";
      Log.e("SdkQnet", String.format(message, QNET_OPERATOR));
    } else {
      drmCallback.setOperatorId(MetaDataReader.readMetaData(getContext(),
              QNET_OPERATOR ));
    }
    return drmCallback;
  }

  @Override
  public void onFetchingLicense() {
  }

  @Override
  public void onFetchedLicense() {
  }

  public void destroyCallback() {
  }
}
