package barcode.decode;

import common.BitArray;
import common.BitMatrix;

/**
 * <p>Holds 1 bit image data. Reader objects accept a BinaryBitmap and attempt to decode it.</p>
 */
public final class BinaryBitmap {

  private final Binarizer binarizer;
  private BitMatrix matrix;

  public BinaryBitmap(Binarizer binarizer) {
    // Every method delegates to the binarizer, so a null one is rejected here rather than failing
    // later.
    if (binarizer == null) {
      throw new IllegalArgumentException("Binarizer must be non-null.");
    }
    this.binarizer = binarizer;
  }

  /**
   * Converts one row of luminance data to 1 bit data.
   *
   * @param y The row to fetch, which must be in [0, bitmap height)
   * @param row An optional preallocated array.
   * @return The array of bits for this row (true means black).
   * @throws DecodeException if the row can't be converted
   */
  public BitArray getBlackRow(int y, BitArray row) throws DecodeException {
    return binarizer.getBlackRow(y, row);
  }

  /**
   * Converts a 2D array of luminance data to 1 bit.
   *
   * @return The 2D array of bits for the image (true means black).
   * @throws DecodeException if the image can't be binarized
   */
  public BitMatrix getBlackMatrix() throws DecodeException {
    // The matrix is created on demand the first time it is requested, then cached.
    if (matrix == null) {
      // If binarization throws, matrix stays null and the next call tries again.
      matrix = binarizer.getBlackMatrix();
    }
    return matrix;
  }

  /**
   * @return Whether this bitmap can be cropped.
   */
  public boolean isCropSupported() {
    return binarizer.getSource().isCropSupported();
  }

  /**
   * Returns a new object built from the cropped luminance source.
   *
   * @return A cropped version of this object.
   */
  public BinaryBitmap crop() {
    // A fresh binarizer of the same type is built for the cropped source, so the cached matrix is
    // not carried over.
    LuminanceSource source = binarizer.getSource();
    LuminanceSource newSource = source.crop();
    return new BinaryBitmap(binarizer.createBinarizer(newSource));
  }

  public int getWidth() {
    return binarizer.getWidth();
  }

  public int getHeight() {
    return binarizer.getHeight();
  }

  @Override
  public String toString() {
    try {
      return getBlackMatrix().toString();
    } catch (DecodeException e) {
      // toString never throws; an image that can't be binarized prints as an empty string.
      return "";
    }
  }

}
