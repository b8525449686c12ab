package barcode.decode;

import app.barcode.AztecReader;
import app.ping.MaxiCodeReader;
import oned.OneDReader;
import pdf417.PDF417Reader;
import qrcode.QRCodeReader;
import datamatrix.DataMatrixReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * MultiFormatReader tries a list of readers in turn.
 * By default it attempts to decode all barcode formats that are supported. Optionally, you
 * can provide a hints object to request different behavior, for example only decode QR codes.
 */
public final class MultiFormatReader implements Reader {

  private Map<DecodeHintType,?> hints;
  private Reader[] readers;

  /**
   * This version of decode passes null as a hint to the decoders, which rebuilds the list of
   * readers on every call. Use setHints() followed by decodeWithState() for continuous scan
   * applications.
   *
   * @param image The pixel data to decode
   * @return The contents of the image
   * @throws DecodeException Any errors which occurred
   */
  @Override
  public Result decode(BinaryBitmap image) throws DecodeException {
    // Plain decode discards any earlier hints and rebuilds the full reader list on every call.
    setHints(null);
    return decodeInternal(image);
  }

  /**
   * Decode an image using the hints provided. Does not honor existing state.
   *
   * @param image The pixel data to decode
   * @param hints The hints to use, clearing the previous state.
   * @return The contents of the image
   * @throws DecodeException Any errors which occurred
   */
  @Override
  public Result decodeWithHints(BinaryBitmap image, Map<DecodeHintType,?> hints) throws DecodeException {
    setHints(hints);
    return decodeInternal(image);
  }

  /**
   * Decode an image using the state set up by calling setHints() previously.
   *
   * @param image The pixel data to decode
   * @return The contents of the image
   * @throws DecodeException Any errors which occurred
   */
  public Result decodeWithState(BinaryBitmap image) throws DecodeException {
    // Make sure to set up the default state so we don't crash
    if (readers == null) {
      // Readers are built lazily with default hints the first time state is used without setHints.
      setHints(null);
    }
    return decodeInternal(image);
  }

  public void setHints(Map<DecodeHintType,?> hints) {
    this.hints = hints;

    // Only the presence of TRY_HARDER matters; its value is ignored.
    boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
    Collection<BarcodeFormat> formats = hints == null ? null :
        (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
    Collection<Reader> readers = new ArrayList<>();
    if (formats != null) {
      // Any one of these formats is enough to include the single 1D reader, which is handed the
      // hints.
      boolean addOneDReader =
          formats.contains(BarcodeFormat.UPC_A) ||
          formats.contains(BarcodeFormat.UPC_E) ||
          formats.contains(BarcodeFormat.EAN_13) ||
          formats.contains(BarcodeFormat.EAN_8) ||
          formats.contains(BarcodeFormat.CODABAR) ||
          formats.contains(BarcodeFormat.CODE_39) ||
          formats.contains(BarcodeFormat.CODE_93) ||
          formats.contains(BarcodeFormat.CODE_128) ||
          formats.contains(BarcodeFormat.ITF) ||
          formats.contains(BarcodeFormat.RSS_14) ||
          formats.contains(BarcodeFormat.RSS_EXPANDED);
      // Put 1D readers upfront in "normal" mode
      if (addOneDReader && !tryHarder) {
        // Order matters because decoding stops at the first reader that succeeds: 1D goes first
        // normally and last in try-harder mode.
        readers.add(new OneDReader(hints));
      }
      if (formats.contains(BarcodeFormat.QR_CODE)) {
        readers.add(new QRCodeReader());
      }
      if (formats.contains(BarcodeFormat.DATA_MATRIX)) {
        readers.add(new DataMatrixReader());
      }
      if (formats.contains(BarcodeFormat.AZTEC)) {
        readers.add(new AztecReader());
      }
      if (formats.contains(BarcodeFormat.PDF_417)) {
        readers.add(new PDF417Reader());
      }
      if (formats.contains(BarcodeFormat.MAXICODE)) {
        readers.add(new MaxiCodeReader());
      }
      // At end in "try harder" mode
      if (addOneDReader && tryHarder) {
        readers.add(new OneDReader(hints));
      }
    }
    // With no formats, or none of the listed ones, every reader is used, e.g. an empty
    // POSSIBLE_FORMATS gives the full default list.
    if (readers.isEmpty()) {
      if (!tryHarder) {
        readers.add(new OneDReader(hints));
      }

      readers.add(new QRCodeReader());
      readers.add(new DataMatrixReader());
      readers.add(new AztecReader());
      readers.add(new PDF417Reader());
      readers.add(new MaxiCodeReader());

      if (tryHarder) {
        readers.add(new OneDReader(hints));
      }
    }
    this.readers = readers.toArray(new Reader[readers.size()]);
  }

  @Override
  public void reset() {
    if (readers != null) {
      for (Reader reader : readers) {
        reader.reset();
      }
    }
  }


  private Result decodeInternal(BinaryBitmap image) throws DecodeException {
    if (readers != null) {
      for (Reader reader : readers) {
        try {
          // The first reader that succeeds wins; only NoMatchException moves on to the next
          // reader.
          return reader.decodeWithHints(image, hints);
        } catch (NoMatchException re) {
          // continue
        }
      }
    }
    // Thrown when every reader fails to match, or when no readers were ever set up.
    throw DecodeException.getInstance();
  }
}
