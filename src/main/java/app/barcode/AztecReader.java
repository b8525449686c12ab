package app.barcode;

import java.util.List;
import java.util.Map;

import barcode.decode.BarcodeFormat;
import barcode.decode.BinaryBitmap;
import barcode.decode.DecodeHintType;
import barcode.decode.FormatException;
import com.google.zxing.NotFoundException;
import barcode.decode.Reader;
import barcode.decode.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {

	/**
	 * Decodes an Aztec code in a binary image.
	 *
	 * @param image image to decode
	 * @return {@link Result} which the Aztec code represents
	 * @throws NotFoundException          if no Aztec code can be found
	 * @throws FormatException a decoding error occurs
	 */
	@Override
	public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
		return decode(image, null);
	}

	/**
	 * Decodes an Aztec code in a binary image.
	 *
	 * @param image image to decode
	 * @param hints optional {@link Map} of hints; a result point callback in it is
	 *              notified of the detected points
	 * @return {@link Result} String, raw bytes and points of interest, which Aztec code
	 *         represents
	 * @throws NotFoundException          if no Aztec code can be found
	 * @throws FormatException a decoding error occurs
	 */
	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
			throws NotFoundException, FormatException {
		// These stay null unless set, so the null check on decoderResult and the rethrow logic can
		// tell which step of the first attempt failed.
		AztecDetectorResult detectorResult = null;
		ResultPoint[] points = null;
		NotFoundException exDe = null;
		FormatException exFor = null;
		Decoder decoder;
		DecoderResult decoderResult = null;

		// One detector serves both attempts; only the mirror flag passed to detect changes.
		Detector detector = new Detector(image.getBlackMatrix());

		try {
			detectorResult = detector.detect(false);
			points = detectorResult.getPoints();

			// first attempt without mirroring
			decoder = new Decoder();
			decoderResult = decoder.decode(detectorResult);
		} catch (NotFoundException channel) {
			exDe = channel;
		} catch (FormatException fe) {
			exFor = fe;
		}

		// A null result means the first attempt threw during detection or decoding, so retry with
		// the mirrored image.
		if (decoderResult == null) {
			try {
				detectorResult = detector.detect(true);
				points = detectorResult.getPoints();

				// second attempt with mirroring
				decoder = new Decoder();
				decoderResult = decoder.decode(detectorResult);
			} catch (NotFoundException | FormatException re) {
				// Prefer the exception from the first, unmirrored attempt
				if (exDe != null) {
					throw exDe;
				}
				if (exFor != null) {
					throw exFor;
				}
				// Reached only if the first attempt left no exception recorded.
				throw re;
			}
		}

		if (hints != null) {
			// The value under this hint must be a ResultPointCallback or the cast throws. The
			// points reported are those of the attempt that succeeded.
			ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
			if (rpcb != null) {
				for (ResultPoint point : points) {
					rpcb.foundPossibleResultPoint(point);
				}
			}
		}

		Result result = new Result(decoderResult.getText(),
				decoderResult.getRawBytes(),
				decoderResult.getNumBits(),
				points,
				BarcodeFormat.AZTEC,
				System.currentTimeMillis());

		List<byte[]> byteSegments = decoderResult.getByteSegments();
		if (byteSegments != null) {
			result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}
		String ecLevel = decoderResult.getECLevel();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}

		return result;
	}

	/**
	 * No state is kept between calls, so there is nothing to clear.
	 */
	@Override
	public void reset() {
		// do nothing
	}

}
