package barcode.decode;

import common.BitArray;
import common.BitMatrix;

/**
 * <p>This class hierarchy provides a set of methods to convert luminance data to 1 bit data.</p>
 */
public abstract class Binarizer {

  /**
   * Final: a binarizer stays bound to one source, and createBinarizer is the way to get one for
   * another source.
   */
  private final LuminanceSource source;

  protected Binarizer(LuminanceSource source) {
    this.source = source;
  }

  /**
   * Converts one row of luminance data to 1 bit data.
   *
   * @param y The row to fetch, which must be in [0, bitmap height)
   * @param row An optional preallocated array.
   * @return The array of bits for this row (true means black).
   * @throws DecodeException if the row can't be converted
   */
  public abstract BitArray getBlackRow(int y, BitArray row) throws DecodeException;

  /**
   * Converts a 2D array of luminance data to 1 bit data.
   *
   * @return The 2D array of bits for the image (true means black).
   * @throws DecodeException if image can't be binarized to make a matrix
   */
  public abstract BitMatrix getBlackMatrix() throws DecodeException;

  /**
   * Creates a new object with the same type as this Binarizer implementation, but with pristine
   * state.
   *
   * @param source The LuminanceSource this Binarizer will operate on.
   * @return A new concrete Binarizer implementation object.
   */
  public abstract Binarizer createBinarizer(LuminanceSource source);

  /**
   * Width and height always come from the source, so they match the data the subclass reads; final
   * so subclasses cannot report other sizes.
   */
  public final int getWidth() {
    return source.getWidth();
  }

  public final int getHeight() {
    return source.getHeight();
  }

  public final LuminanceSource getSource() {
    return source;
  }
}
