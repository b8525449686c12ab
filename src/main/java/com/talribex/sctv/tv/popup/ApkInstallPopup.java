/*
 * A popup that offers an app update, with a screenshot slider and indicator dots taken from the
 * config's "images" list, an update button and an optional cancel button. The update button either
 * opens a store listing or checks free space and install permission before starting a background
 * HTTP download into the external "download" folder. Download progress is posted back to the UI
 * thread as percentage text. A finished file is handed to the system package installer. The layout
 * shows one of three panels at a time: the action panel, the downloading panel and the permission
 * panel. The most recently built instance is kept in a static field for getInstance.
 */
package com.talribex.sctv.tv.popup;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.DrawableIds;
import app.res.StringIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.ProgressBarPreviewVOD;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVGridView;
import com.talribex.tv.custom.view.TVHorizonGridView;
import com.talribex.tv.custom.view.TVRecycleGridViewLb;
import com.talribex.tv.custom.view.TVRecycleHGridViewLb;
import com.talribex.tv.custom.view.ViewSlideUpdateApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.launcher.ButtonDrawables;
import app.focus.FocusableView;
import app.focus.FocusListener;

public class ApkInstallPopup extends PopupView {

	/**
	 * Preference key that may hold the name of an earlier APK under the download folder;
	 * deleteOldApk deletes that file and clears the key.
	 */
	public static String APK_NAME_KEY = "nameapk";

	private JsonObject config;
	private TVHorizonGridView imageGrid;
	private ViewSlideUpdateApp appSlider;

	private BaseView rootView;

	private BaseTextView statusText;

	private TVBaseButton updateButton;
	private TVBaseButton cancelButton;


	private ProgressBarPreviewVOD progressBar;

	/**
	 * Set by the config constructor, so getInstance returns null until one popup has been built
	 * that way and afterwards returns the most recent one.
	 */
	private static ApkInstallPopup instance;

	public static ApkInstallPopup getInstance() {
		return instance;
	}

    /**
     * Base name (without ".apk") of the current download, set when the update button is pressed;
     * installApk reads it on API 24 and up.
     */
    private String fileName;

	public ApkInstallPopup(Context context) {
		super(context);

	}

	/**
	 * Multiplies the free block count by the block size and converts to whole megabytes, rounding
	 * down. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 / 1,048,576 = 3906 MB.
	 */
	private long getAvailableSpaceMb() {
		StatFs externalStorageStats = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long availableBlocks = externalStorageStats.getAvailableBlocksLong();
		long blockSizeBytes = externalStorageStats.getBlockSizeLong();

		long availableSpaceMb = (availableBlocks * blockSizeBytes) / (1024 * 1024); // convert bytes to MB

		return availableSpaceMb;
	}
	/**
	 * On Android O and up this is the per-app "install unknown apps" grant; older versions read
	 * the global unknown-sources secure setting, which counts as off when the setting is absent.
	 */
	private boolean canInstallApks() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return ScreenScaler.activity.getPackageManager().canRequestPackageInstalls();
		}

		// The default of 0 makes a missing setting count as not allowed.
		return Settings.Secure.getInt(ScreenScaler.activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
	}
	private void deleteOldApk() {

		// An empty stored name means there is nothing to delete; the key is cleared only when the
		// delete succeeds, so a failed delete is tried again next time.
		if(TvHelper.getPrefString(APK_NAME_KEY, "").length() != 0) {

			String PATH = Environment.getExternalStorageDirectory().toString() +
					"/download/" + TvHelper.getPrefString(APK_NAME_KEY, "");

			ChannelPlayer.log( "checkApkExists " + PATH);

			File file = new File(PATH);

			if(file.exists()) {

				boolean deleted = file.delete();

				ChannelPlayer.log( "checkApkExists exists " + deleted);

				if(deleted) {

					TvHelper.savePrefGlobal(APK_NAME_KEY, "");

				}
			}
		}

	}
	/**
	 * Precondition: appSlider, imageGrid and both buttons must already be bound by bindViews
	 * before these calls, or they throw NullPointerException.
	 */
	public ApkInstallPopup(Context context, final JsonObject config) {
		super(context);

		instance = this;

		this.config = config;


		ChannelPlayer.log("mac ne: " + TvHelper.getMacAddress2(context) + " -- " + TvHelper.getWlanMac());
		deleteOldApk();

		// Without an "images" entry the slider and the indicator grid get no adapters or
		// listeners.
		if(config.has("images")) {
			ImageListAdapter adapter = new ImageListAdapter(config.getJson("images"));

			appSlider.setOnItemClick(adapter);
			appSlider.setOnItemFocus(adapter);
			appSlider.setItemCenterListener(adapter);
			appSlider.setAdapter(adapter);

			// One indicator view per image, so the number of dots always matches the number of
			// slider items.
			imageGrid.setAdapter(new TVGridView.GridAdapter() {
				@Override
				public int getCount() {
					return config.getJson("images").length();
				}

				@Override
				public View newView(int pos) {
					return TvHelper.inflateView(ScreenScaler.activity, LayoutIds.itemIndicator, null);
				}

				@Override
				public int getDefaultHeight() {
					return ScreenScaler.scaleSize(24);
				}

				@Override
				public int getDefaultWidth() {
					return ScreenScaler.scaleSize(25);
				}
			});

			// Moves the active dot from the old index to the new one; the bounds checks let either
			// index be -1 or beyond the views, and then only the other side is updated.
			imageGrid.setSelectListener(new TVHorizonGridView.ItemSelectListener() {
				@Override
				public void onItemSelected(int oldPos, int newPos, View[] viewList) {
					if(oldPos == newPos) {
						return;
					}

					if(oldPos < viewList.length && oldPos >= 0) {
						viewList[oldPos].findViewById(ViewIds.indicatorActive).setVisibility(View.INVISIBLE);
						viewList[oldPos].findViewById(ViewIds.indicatorInactive).setVisibility(View.VISIBLE);
					}

					if(newPos < viewList.length && newPos >= 0) {
						viewList[newPos].findViewById(ViewIds.indicatorActive).setVisibility(View.VISIBLE);
						viewList[newPos].findViewById(ViewIds.indicatorInactive).setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		// The cancel button is shown only when "isForce" is present and equals 0; a missing key
		// counts as a forced update, so cancel is hidden and handleKey swallows back presses.
		if(config.has("isForce") && config.getInt("isForce") == 0) {

			cancelButton.setVisibility(VISIBLE);
			updateButton.linkRight(cancelButton, true);
			cancelButton.setTopFocus(appSlider);
		}
		else {
			cancelButton.setVisibility(GONE);
		}

		updateButton.linkUp(appSlider, true);


		// Deferred to the handler so it runs after construction finishes rather than inside the
		// constructor.
		ChannelPlayer.getHandler().post(new Runnable() {
			@Override
			public void run() {
				appSlider.gainFocus();

				appSlider.loseFocus();
			}
		});

		cancelButton.setOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopup();
			}
		});


		updateButton.setOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// For this distributor id, the button opens a store listing instead of
				// downloading. If no app handles the market: URI, it falls back to the web page.
				if(ChannelPlayer.getDtId2().equals("6")) {
					try {
						ScreenScaler.activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.vtvcab.onTV")));
					} catch (ActivityNotFoundException anfe) {
						ScreenScaler.activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.vtvcab.onTV")));
					}
				}
				else {
					// A timestamp-based name gives each attempt its own file, so a retry does not
					// write over a file from an earlier attempt.
					fileName  = "app-" + System.currentTimeMillis();


					checkSpaceAndDownload(config.getString("apkLink"), fileName);
				}

			}
		});

		updateButton.setCanFocus(true);
		updateButton.gainFocus();
	}

	/**
	 * The layout switch happens on the calling thread before the worker starts. The worker streams
	 * the URL into download/<fileName>.apk, reports progress after every chunk, and then launches
	 * the installer.
	 */
	private void downloadFile(final String url, final String fileName) {

		String DOWNLOAD_DIRECTORY = Environment.getExternalStorageDirectory().toString();
		findViewById(ViewIds.downloadingLayout).setVisibility(View.VISIBLE);
		findViewById(ViewIds.actionLayout).setVisibility(View.GONE);

		new Thread(new Runnable() {
			@SuppressLint("SetWorldReadable")
			@Override

			public void run() {
				try {


					URL u = new URL(url);

					HttpURLConnection c = (HttpURLConnection) u.openConnection();
					c.setRequestMethod("GET");
					c.connect();

					// This is -1 when the server sends no length, and then the percentage stays at
					// 0 for the whole download.
					int totalLengh = c.getContentLength();

					String PATH = DOWNLOAD_DIRECTORY + "/download/";

					File file = new File(PATH);

					file.mkdirs();

					for(int i = 0; i < file.listFiles().length; i++) {
						file.listFiles()[i].lastModified();
					}

					// The path must match the one installApk rebuilds from the fileName field on
					// API 24 and up.
					File outputFile = new File(file, fileName + ".apk");

					FileOutputStream fos = new FileOutputStream(outputFile);

					InputStream is = c.getInputStream();

					byte[] buffer = new byte[1024];

					int len1;

					int downloadPercent = 0;

					while ((len1 = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len1);

						downloadPercent = downloadPercent + len1;

						// The running byte count is turned into a percentage. For example, 500,000
						// of 2,000,000 bytes gives 25. Floating-point math avoids int overflow in
						// downloaded × 100 for files over about 21 MB.
						int downloadPercent1 = totalLengh > 0 ? (int)(downloadPercent * 100.0f / totalLengh) : 0;

						// The percentage is capped at 100 in case the server sends more bytes than
						// it announced.
						if(downloadPercent1 > 100) {
							downloadPercent1 = 100;
						}

						updateDownloadProgress(fileName, downloadPercent1);
					}

					// The file is closed before the installer is launched, so the installer reads
					// a complete file.
					fos.close();

					is.close();

					// finish download.

					outputFile.setReadable(true, false);

					installApk(ScreenScaler.activity, outputFile.getAbsoluteFile().getAbsolutePath());

				} catch (IOException e) {

					// Any IOException from connecting, writing or reading removes the partial APK
					// so that no truncated file is left behind.
					String PATH = DOWNLOAD_DIRECTORY + "/download/";

					File file = new File(PATH);

					file.mkdirs();

					File outputFile = new File(file, fileName + ".apk");
					outputFile.delete();

					showDownloadError(fileName);

					e.printStackTrace();



				}
			}
		}).start();




	}



	/**
	 * Looks up and styles the views in the inflated rootView and starts on the action panel. It
	 * must run before the constructor body uses these fields.
	 */
	private void bindViews() {

		cancelButton = rootView.findViewById(ViewIds.cancelButton);
		updateButton = rootView.findViewById(ViewIds.updateButton);


		progressBar = rootView.findViewById(ViewIds.downloadProgressBar);
		progressBar.setTotalProgress(100);

		statusText = findViewById(ViewIds.downloadStatusText);

		appSlider = (ViewSlideUpdateApp) rootView.findViewById(ViewIds.screenshotSlider);
		// With padding on both sides and clipToPadding off, neighbouring screenshots are drawn
		// into the padding, and the centred item has room around it.
		appSlider.setPadding(ScreenScaler.scaleSize(360), 0, ScreenScaler.scaleSize(360), 0);
		appSlider.setClipToPadding(false);

		appSlider.setNumRow(1);

		((BaseTextView)rootView.findViewById(ViewIds.titleText)).setFont(4);
		((BaseTextView)rootView.findViewById(ViewIds.descriptionText)).setFont(4);
		((BaseTextView)rootView.findViewById(ViewIds.messageText)).setFont(4);

		updateButton.setBackgroundResource(DrawableIds.buttonBackground);
		cancelButton.setBackgroundResource(DrawableIds.buttonBackground);

		((BackgroundView)findViewById(ViewIds.backgroundView)).setImageUrl(TvHelper.getPrefString("KEY_HOME_BACKGROUND", ""));

		imageGrid = rootView.findViewById(ViewIds.indicatorGrid);

		// Starts on the action panel with the downloading panel hidden; downloadFile,
		// showDownloadError and the permission flow switch between these panels later.
		findViewById(ViewIds.downloadingLayout).setVisibility(View.GONE);
		findViewById(ViewIds.actionLayout).setVisibility(View.VISIBLE);

		// initViews sets new focus listeners on both buttons right after calling this method.
		updateButton.setFocusViewListener(new FocusListener() {
			@Override
			public void onFocus() {

			}

			@Override
			public void onBlur() {

			}
		});
		cancelButton.setFocusViewListener(new FocusListener() {
			@Override
			public void onFocus() {

			}

			@Override
			public void onBlur() {

			}
		});
	}


	/**
	 * Brings back the action panel, hides the downloading and permission panels and returns focus
	 * to the update button, so the user can try again.
	 */
	private void showDownloadError(String fileName) {

		ChannelPlayer.showToast("Đã có lỗi xảy ra khi tải gói ứng ứng!");

		findViewById(ViewIds.downloadingLayout).setVisibility(View.GONE);
		findViewById(ViewIds.actionLayout).setVisibility(View.VISIBLE);

		findViewById(ViewIds.permissionLayout).setVisibility(View.GONE);

		loseFocus();

		updateButton.gainFocus();

	}

	/**
	 * Always returns true, even when starting the installer fails, because the exception is only
	 * printed.
	 */
	public boolean installApk(Context context, final String filePath) {

		TvHelper.savePrefGlobal("", "");
		try
		{

			File fileToInstall = new File(filePath);

			// On API 24 and up a FileProvider content URI with a read grant is used; the file is
			// rebuilt from the fileName field, so filePath only matters on older versions.
			if(Build.VERSION.SDK_INT >= 24) {
				File file1 = new File(Environment.getExternalStorageDirectory(), "/download/"+ fileName + ".apk");

				// The authority string has to match a provider that the app declares, or
				// getUriForFile throws and the exception is caught below.
				Uri uri = FileProvider.getUriForFile(context, "com.ltp.launcher.provider", file1);

				Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			} else {
				Uri fileUri = Uri.fromFile(fileToInstall);
				String uriString = fileUri.toString();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return true;
	}

	/**
	 * Called from the download thread, so the text update is posted to the UI thread. For example,
	 * 42 shows "<downloading> 42%..." and 100 shows "<downloading> 100%" without the dots.
	 */
	private void updateDownloadProgress(final String fileName, final int percent) {

		ScreenScaler.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String statusMessage;
				if (percent < 100) {
					statusMessage = TvHelper.getStringRes(StringIds.downloading) + " " + percent + "%...";
				} else {
					statusMessage = TvHelper.getStringRes(StringIds.downloading) + " " + percent + "%";
				}
				statusText.setText(statusMessage);
			}
		});


	}

	/**
	 * Only more than 150 MB of free space lets the flow go on, so exactly 150 counts as too
	 * little. Next it checks install permission, and it downloads only when both checks pass;
	 * otherwise it shows the permission panel or a toast.
	 */
	public void checkSpaceAndDownload(String url, String fileName) {
		// check space
		if (getAvailableSpaceMb() > 150) {
			if(canInstallApks()) {

				downloadFile(url, fileName);
			} else {
				// The permission panel replaces both the action and downloading panels, and its
				// open-settings button takes focus.
				loseFocus();

				// Pop Confirm
				findViewById(ViewIds.downloadingLayout).setVisibility(View.GONE);
				findViewById(ViewIds.actionLayout).setVisibility(View.GONE);

				findViewById(ViewIds.permissionLayout).setVisibility(View.VISIBLE);

				((TVBaseButton)findViewById(ViewIds.openSettingsButton)).gainFocus();

				((BaseTextView)findViewById(ViewIds.messageText)).setText(TvHelper.getStringRes(StringIds.permissionRequired));

				((TVBaseButton)findViewById(ViewIds.openSettingsButton)).setFocusViewListener(new FocusListener() {
					@Override
					public void onFocus() {
						((TVBaseButton)findViewById(ViewIds.openSettingsButton)).setBackground(ButtonDrawables.primaryButtonFlat());
					}

					@Override
					public void onBlur() {
						((TVBaseButton)findViewById(ViewIds.openSettingsButton)).setBackgroundResource(DrawableIds.buttonBackground);

					}
				});

				((TVBaseButton)findViewById(ViewIds.openSettingsButton)).gainFocus();

				// Sets the guide image and the settings screen to open: the per-app
				// unknown-sources screen on O and up, the general security settings before that.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					((BaseImageView)findViewById(ViewIds.settingsGuideImage)).setImageResource(DrawableIds.guideUnknownSources);

					((TVBaseButton)findViewById(ViewIds.openSettingsButton)).setOnClick(
							new OnClickListener() {
								@Override
								public void onClick(View view) {
									ScreenScaler.activity.startActivity(
											new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));

									// After sending the user to settings, the popup returns to the
									// action panel; pressing update again runs canInstallApks
									// again.
									showRetryState();
								}
							});

				} else {
					((BaseImageView)findViewById(ViewIds.settingsGuideImage)).setImageResource(DrawableIds.guideSecuritySettings);

					((TVBaseButton)findViewById(ViewIds.openSettingsButton)).setOnClick(new OnClickListener() {
						@Override
						public void onClick(View view) {
							ScreenScaler.activity.startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
							showRetryState();
						}
					});
				}
			}
		} else {
			ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.notEnoughStorage));
		}
	}

	/**
	 * Shows the retry message, hides the permission panel and focuses the update button, so
	 * pressing update starts the space and permission checks again.
	 */
	private void showRetryState() {

		((BaseTextView) findViewById(ViewIds.messageText)).setText(TvHelper.getStringRes(StringIds.permissionRetry));
		((TVBaseButton) findViewById(ViewIds.openSettingsButton)).loseFocus();

		findViewById(ViewIds.permissionLayout).setVisibility(View.GONE);
		findViewById(ViewIds.actionLayout).setVisibility(View.VISIBLE);

		updateButton.gainFocus();
	}

	@Override
	public BaseView createContent() {
		// Kept in rootView because bindViews looks up most views through it.
		rootView = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupApkInstall, null);

		return rootView;
	}

	@Override
	public void initViews() {
		// bindViews must run first so that the buttons exist; these listeners then switch the
		// button backgrounds on focus and blur.
		bindViews();

		cancelButton.setFocusViewListener(new FocusListener() {
			@Override
			public void onFocus() {
				cancelButton.setBackground(ButtonDrawables.primaryButtonFlat());
			}

			@Override
			public void onBlur() {
				cancelButton.setBackgroundResource(DrawableIds.buttonBackground);

			}
		});

		updateButton.setFocusViewListener(new FocusListener() {
			@Override
			public void onFocus() {
				updateButton.setBackground(ButtonDrawables.primaryButtonFlat());
			}

			@Override
			public void onBlur() {
				updateButton.setBackgroundResource(DrawableIds.buttonBackground);
			}
		});
	}

	@Override
	public void showPopup() {
		super.showPopup();


	}

	@Override
	public boolean handleKey(int keycode) {
		// A visible cancel button means the update is optional, so keys are handled normally;
		// otherwise back keys are consumed so the popup cannot be dismissed.
		if(cancelButton.getVisibility() == VISIBLE) {
			return super.handleKey(keycode);
		}
		else {
			if(FocusableView.isBackKey(keycode)) {
				return true;
			}

			return super.handleKey(keycode);
		}
	}


	/**
	 * Feeds the screenshot slider and tracks each bound item view by its position tag; focus and
	 * centre callbacks from the slider look up the matching views to restyle them or scale them.
	 */
	class ImageListAdapter extends TVRecycleGridViewLb.SkippableAdapter implements TVRecycleHGridViewLb.ItemFocusListener, AdapterView.OnItemClickListener, ViewSlideUpdateApp.ItemCenterListener {
		JsonObject imageList;
		/**
		 * Position of the item with the focused border, or -1 when none has it. Bind uses it, so
		 * views rebound later keep the right border.
		 */
		private int selectedPosition = -1;

		/**
		 * Every view ever bound, without duplicates. The callbacks below scan it and match views
		 * by their Integer tag, since recycled views change position.
		 */
		private Vector<View> visibleItems = new Vector<>();

		GradientDrawable focusedBackground;
		GradientDrawable unfocusedBackground;

		/**
		 * Shows the white rounded border by swapping the item's border background.
		 */
		private void onItemFocusStyle(View root, int position) {
			ChannelPlayer.log("FocusItemListener 1 " + position);

			root.findViewById(ViewIds.itemBorder).setBackground(focusedBackground);
		}

		private void onItemCenterLost(View root, int position) {
			TvHelper.scaleView(root, 200, 1);

			ChannelPlayer.log("FocusItemListener 2 un" + position);
		}

		private void onItemUnfocusStyle(View root, int position) {
			ChannelPlayer.log("FocusItemListener 1 un" + position);

			root.findViewById(ViewIds.itemBorder).setBackground(unfocusedBackground);
		}

		/**
		 * Enlarges the centred item and moves the indicator grid to the same index.
		 */
		private void onItemCentered(View root, int position) {
			TvHelper.scaleView(root, 200, 1.174f);

			ChannelPlayer.log("FocusItemListener 2 " + position);


			imageGrid.setCurrentSelectNumber(position);
		}

		/**
		 * Both borders use the same scaled corner radius; only the focused one has a visible
		 * stroke.
		 */
		public ImageListAdapter(JsonObject imageList) {
			this.imageList = imageList;

			focusedBackground = TvHelper.createRoundedStroke("#00000000", ScreenScaler.scaleSize(34), ScreenScaler.scaleSize(4), "#FFFFFFFF");
			unfocusedBackground = TvHelper.createRoundedDrawable("#00000000", ScreenScaler.scaleSize(34));
		}

		@Override
		public int getItemCount() {
			return imageList.length();
		}

		@Override
		public void onBindViewHolder(TVRecycleGridViewLb.ItemViewHolder itemViewHolder, int i) {
			// The comparison unboxes the existing tag, so a view must already carry an Integer tag
			// when it is first bound.
			if((Integer)itemViewHolder.view.getTag() != i) {
				itemViewHolder.view.setTag(i);
			}

			// Applies the border state on each bind, so that a recycled view does not keep the
			// border of its previous position.
			if(i == selectedPosition) {
				onItemFocusStyle(itemViewHolder.view, i);
			}
			else {
				onItemUnfocusStyle(itemViewHolder.view, i);
			}

			// Clips the image frame to a rounded rectangle whose radius matches the border
			// drawables.
			itemViewHolder.view.findViewById(ViewIds.itemImageFrame).setClipToOutline(true);

			itemViewHolder.view.findViewById(ViewIds.itemImageFrame).setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ScreenScaler.scaleSize(34));
				}
			});

			TvHelper.loadImageCircle(ScreenScaler.activity, (ImageView) itemViewHolder.view.findViewById(ViewIds.itemImage), imageList.getStringAt(i));

			// Each view is added once even though it is bound many times.
			if(!visibleItems.contains(itemViewHolder.view)) {
				visibleItems.add(itemViewHolder.view);
			}
		}

		@Override
		public TVRecycleGridViewLb.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// The view type is the layout resource id itself, because getItemViewType returns it.
			return new TVRecycleGridViewLb.ItemViewHolder(TvHelper.inflateView(ScreenScaler.activity, i, null));
		}

		@Override
		public int getItemViewType(int position) {
			// Every item uses the same screenshot layout.
			return LayoutIds.itemScreenshot;
		}

		@Override
		public boolean shouldSkip(int fromPos, int toPos) {
			// No move between items is skipped.
			return false;
		}

		@Override
		public void onItemBlur(int position) {
			// Only views whose current tag is this position are restyled; there may be none if the
			// item is off screen.
			for(int i = 0; i < visibleItems.size(); i++) {
				View view = visibleItems.get(i);

				if ((Integer)view.getTag() == position) {
					onItemUnfocusStyle(view, position);
				}
			}

			// The selection is cleared only when the blurred item is the selected one, so a late
			// blur cannot clear a newer focus.
			if(selectedPosition == position) {
				selectedPosition = -1;
			}
		}

		@Override
		public void onItemFocus(int position) {
			for(int i = 0; i < visibleItems.size(); i++) {
				View view = visibleItems.get(i);

				if ((Integer)view.getTag() == position) {
					onItemFocusStyle(view, position);
				}
			}

			// The selection is recorded even if no matching view is bound yet, so a later bind
			// applies the focused style.
			selectedPosition = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

		}

		@Override
		public void onCenterSelected(int position) {
			ChannelPlayer.log("onItemViewCenter: " + position);



			// Several tracked views can carry the same tag, and all of them are scaled up.
			for(int i = 0; i < visibleItems.size(); i++) {
				View view = visibleItems.get(i);

				if ((Integer)view.getTag() == position) {
					onItemCentered(view, position);
				}
			}
		}

		@Override
		public void onCenterDeselected(int position) {
			for(int i = 0; i < visibleItems.size(); i++) {
				View view = visibleItems.get(i);

				if ((Integer)view.getTag() == position) {
					onItemCenterLost(view, position);
				}
			}
		}
	}
}
