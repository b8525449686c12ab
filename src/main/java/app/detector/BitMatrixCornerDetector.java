/*
 * Finds four corner points of a black shape around a start square in a bit matrix. A constructor
 * fixes the square, either a 10-pixel half-width square at the image center or one of a given size
 * around a given point, and fails if the square leaves the image. detect() pushes each side of the
 * square outward in the order right, bottom, left, top until that side's line is clear of black.
 * It repeats whole rounds while any side moved over black, then sweeps diagonals inward from each
 * box corner to find the first black pixel there. expandCorners shifts those four points by one
 * pixel each before they are returned.
 */
package app.detector;

import barcode.common.BitMatrix;
import barcode.decode.DecodeException;
import barcode.decode.ResultPoint;

/**
 * BitMatrix角点检测器
 */
public final class BitMatrixCornerDetector {
    /**
     * 图像
     */
    private final BitMatrix bitMatrix;

    /**
     * 搜索图像区域的上下左右边界
     */
    private final int left, right, top, bottom;

    /**
     * 图像宽高
     */
    private final int width, height;

    /**
     * 初始化四个位置
     *
     * @param matrix
     * @throws DecodeException
     */
    public BitMatrixCornerDetector(BitMatrix matrix) throws DecodeException {
        //初始化图像
        bitMatrix = matrix;
        //图像的高
        height = bitMatrix.getHeight();
        //图像的宽
        width = bitMatrix.getWidth();

        //中间正方形的初始边长
        int initSize = 10;
        //X中间位置作为图形中心点
        int x = matrix.getWidth() / 2;
        //Y中间位置作为图形中心点
        int y = matrix.getHeight() / 2;

        // With initSize 10 the half size is 5, so a 100x80 image has center (50, 40) and gets left
        // 45, right 55, top 35, bottom 45: an 11-pixel square, because both bounds are inclusive.
        int halfCornerSize = initSize / 2;
        left = (x - halfCornerSize);
        right = (x + halfCornerSize);
        top = (y - halfCornerSize);
        bottom = (y + halfCornerSize);

        // The square must lie fully inside the image. A width or height below 11 puts right or
        // bottom at or past the edge (width 10 gives center 5 and right 10), and construction
        // fails with a DecodeException.
        if (top < 0 || left < 0 || bottom >= height || right >= width) {
            throw DecodeException.create();
        }
    }

    /**
     * 初始化四个位置
     *
     * @param matrix
     * @param initSize
     * @param x
     * @param y
     * @throws DecodeException
     */
    public BitMatrixCornerDetector(BitMatrix matrix, int initSize, int x, int y) throws DecodeException {
        //初始化图像
        bitMatrix = matrix;
        //图像的高
        height = bitMatrix.getHeight();
        //图像的宽
        width = bitMatrix.getWidth();

        // Integer division rounds odd sizes down: initSize 7 gives half 3 and a 7-pixel square
        // from x-3 to x+3, while 10 gives 11 pixels from x-5 to x+5.
        int halfCornerSize = initSize / 2;
        left = (x - halfCornerSize);
        right = (x + halfCornerSize);
        top = (y - halfCornerSize);
        bottom = (y + halfCornerSize);

        // A negative x or y, or a point too near an edge for the requested size, fails here, so
        // detect() never runs on an out-of-image square.
        if (top < 0 || left < 0 || bottom >= height || right >= width) {
            throw DecodeException.create();
        }
    }

    /**
     * Works on local copies of the bounds, so the fields stay unchanged and repeated calls start
     * from the same square. Throws DecodeException if any side reaches the image edge or if a
     * corner sweep finds no black pixel.
     */
    public ResultPoint[] detect() throws DecodeException {
        //初始化扫描区域的位置
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;

        //标识是否超出图像边界
        boolean throwException = false;
        //标识是否有一轮完整扩展在边界上找到过黑点
        boolean foundPoint = false;

        //本轮扩展中是否在任一边界上找到黑点
        boolean sizeExceeded = true;
        //当前边界线上是否有黑点
        boolean aBlackPointFoundOnBorder;
        // These flags last across rounds. While a side's flag is false, that side keeps stepping
        // outward even over white lines, so it can reach the shape from an empty start square.
        // Once the flag is true, the side only moves while its border line has black.
        boolean atLeastOneBlackPointFoundOnRight = false;
        boolean atLeastOneBlackPointFoundOnBottom = false;
        boolean atLeastOneBlackPointFoundOnLeft = false;
        boolean atLeastOneBlackPointFoundOnTop = false;

        // Rounds repeat until one full pass over all four sides finds no black on any border.
        // Growth on one side that uncovers new black next to another side is picked up in the next
        // round.
        while (sizeExceeded) {
            sizeExceeded = false;

            //向右扩展,直到右边界列上没有黑点
            aBlackPointFoundOnBorder = true;
            // The loop leaves right on the first all-white column after black; for example, black
            // in columns 55 to 60 leaves right at 61. The right < width guard ends a search that
            // never meets black, and the check below turns that into a failure.
            while ((aBlackPointFoundOnBorder || !atLeastOneBlackPointFoundOnRight) && right < width) {
                // isHeight false means a vertical line: column right, rows top to bottom
                // inclusive.
                aBlackPointFoundOnBorder = hasBlackAlongLine(top, bottom, right, false);
                if (aBlackPointFoundOnBorder) {
                    atLeastOneBlackPointFoundOnRight = true;
                    //向右移动一列
                    right++;
                    sizeExceeded = true;
                } else if (!atLeastOneBlackPointFoundOnRight) {
                    //向右移动一列
                    right++;
                }
            }
            //超出图像右边界
            if (right >= width) {
                // Reaching the image edge ends detection with an error rather than clipping the
                // box to the image.
                throwException = true;
                break;
            }

            //向下扩展,直到下边界行上没有黑点
            aBlackPointFoundOnBorder = true;
            while ((aBlackPointFoundOnBorder || !atLeastOneBlackPointFoundOnBottom) && bottom < height) {
                // Scans the row at bottom across columns left to right, which already include this
                // round's growth on the right.
                aBlackPointFoundOnBorder = hasBlackAlongLine(left, right, bottom, true);
                if (aBlackPointFoundOnBorder) {
                    atLeastOneBlackPointFoundOnBottom = true;
                    //向下移动一行
                    bottom++;
                    sizeExceeded = true;
                } else if (!atLeastOneBlackPointFoundOnBottom) {
                    //向下移动一行
                    bottom++;
                }
            }
            if (bottom >= height) {
                throwException = true;
                break;
            }

            //向左扩展,直到左边界列上没有黑点
            aBlackPointFoundOnBorder = true;
            // The guard left >= 0 keeps the scanned column inside the image; leaving the loop at
            // -1 is caught just below.
            while ((aBlackPointFoundOnBorder || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
                aBlackPointFoundOnBorder = hasBlackAlongLine(top, bottom, left, false);
                if (aBlackPointFoundOnBorder) {
                    atLeastOneBlackPointFoundOnLeft = true;
                    //向左移动一列
                    left--;
                    sizeExceeded = true;
                } else if (!atLeastOneBlackPointFoundOnLeft) {
                    //向左移动一列
                    left--;
                }
            }
            //超出图像左边界
            if (left < 0) {
                throwException = true;
                break;
            }

            //向上扩展,直到上边界行上没有黑点
            aBlackPointFoundOnBorder = true;
            while ((aBlackPointFoundOnBorder || !atLeastOneBlackPointFoundOnTop) && top >= 0) {
                aBlackPointFoundOnBorder = hasBlackAlongLine(left, right, top, true);
                if (aBlackPointFoundOnBorder) {
                    atLeastOneBlackPointFoundOnTop = true;
                    //向上移动一行
                    top--;
                    sizeExceeded = true;
                } else if (!atLeastOneBlackPointFoundOnTop) {
                    //向上移动一行
                    top--;
                }
            }
            if (top < 0) {
                throwException = true;
                break;
            }

            // A round that completes without hitting an edge always sets this in the first pass.
            // In that pass every side had to meet black before it could stop.
            if (sizeExceeded) {
                foundPoint = true;
            }
        }

        if (!foundPoint || throwException) {
            throw DecodeException.create();
        } else {
            // maxSize is the box width, and it bounds all four corner sweeps below, including the
            // bottom-right one that counts with diffY.
            int maxSize = right - left;

            ResultPoint bottomLeft = null;
            int diffX = 1;
            // Each try cuts the bottom-left corner with a diagonal from (left, bottom-diffX) to
            // (left+diffX, bottom), one step further in each time. The first black pixel met is
            // the one closest to that corner in this sweep.
            while (bottomLeft == null && diffX < maxSize) {
                bottomLeft = findBlackPointOnSegment(left, bottom - diffX, left + diffX, bottom);
                diffX++;
            }
            if (bottomLeft == null) {
                throw DecodeException.create();
            }

            ResultPoint topLeft = null;
            diffX = 1;
            while (topLeft == null && diffX < maxSize) {
                // Mirrored sweep for the top-left corner: segments start on the left column below
                // top and end on the top row.
                topLeft = findBlackPointOnSegment(left, top + diffX, left + diffX, top);
                diffX++;
            }
            if (topLeft == null) {
                throw DecodeException.create();
            }

            ResultPoint topRight = null;
            diffX = 1;
            while (topRight == null && diffX < maxSize) {
                // Top-right sweep: segments start on the right column below top and run back left
                // to the top row.
                topRight = findBlackPointOnSegment(right, top + diffX, right - diffX, top);
                diffX++;
            }
            if (topRight == null) {
                throw DecodeException.create();
            }

            ResultPoint bottomRight = null;
            int diffY = 1;
            while (bottomRight == null && diffY < maxSize) {
                // Bottom-right sweep; if diffY reaches maxSize without a hit, the result stays
                // null and the check below throws.
                bottomRight = findBlackPointOnSegment(right, bottom - diffY, right - diffY, bottom);
                diffY++;
            }
            if (bottomRight == null) {
                throw DecodeException.create();
            }

            // The arguments go in as bottomRight, bottomLeft, topRight, topLeft. Inside
            // expandCorners the parameter named topRight therefore holds the bottom-right point,
            // topLeft the bottom-left, bottomLeft the top-right and bottomRight the top-left.
            return expandCorners(bottomRight, bottomLeft, topRight, topLeft);
        }
    }

    /**
     * 将四个角点坐标各偏移一个像素,偏移方向取决于第一个点位于图像左半还是右半。
     */
    private ResultPoint[] expandCorners(ResultPoint topRight, ResultPoint topLeft, ResultPoint bottomLeft, ResultPoint bottomRight) {
        float topRightX = topRight.getX();
        float topRightY = topRight.getY();
        float topLeftX = topLeft.getX();
        float topLeftY = topLeft.getY();
        float bottomLeftX = bottomLeft.getX();
        float bottomLeftY = bottomLeft.getY();
        float bottomRightX = bottomRight.getX();
        float bottomRightY = bottomRight.getY();

        // The test uses the first argument, which from detect() is the bottom-right corner,
        // against the image's horizontal middle. The returned order is always the last argument
        // first, then the second, third and first.
        if (topRightX < ((float) width) / 2f) {
            // Here, in terms of detect's corners, the shifts are top-left (-1,+1), bottom-left
            // (+1,+1), top-right (-1,-1) and bottom-right (+1,-1), returned in that order.
            return new ResultPoint[]{
                    new ResultPoint(bottomRightX - 1f, bottomRightY + 1f),
                    new ResultPoint(topLeftX + 1f, topLeftY + 1f),
                    new ResultPoint(bottomLeftX - 1f, bottomLeftY - 1f),
                    new ResultPoint(topRightX + 1f, topRightY - 1f),
            };
        } else {
            // Here every corner moves one pixel toward the box interior: top-left (+1,+1),
            // bottom-left (+1,-1), top-right (-1,+1), bottom-right (-1,-1), returned in that
            // order.
            return new ResultPoint[]{
                    new ResultPoint(bottomRightX + 1f, bottomRightY + 1f),
                    new ResultPoint(topLeftX + 1f, topLeftY - 1f),
                    new ResultPoint(bottomLeftX - 1f, bottomLeftY + 1f),
                    new ResultPoint(topRightX - 1f, topRightY - 1f),
            };
        }
    }


    /**
     * Checks whether the given line segment contains a black pixel.
     *
     * @param fromX    starting coordinate along the line
     * @param toX      ending coordinate along the line (inclusive)
     * @param constY   fixed coordinate of the line
     * @param isHeight true for a horizontal line (fixed y), false for a vertical line (fixed x)
     * @return whether a black pixel was found
     */
    private boolean hasBlackAlongLine(int fromX, int toX, int constY, boolean isHeight) {
        boolean found = false;
        // With isHeight true the loop varies the first argument of get and keeps constY as the
        // second, the same (x, y) order findBlackPointOnSegment uses, so it scans a row. The else
        // branch swaps them to scan a column. Both ends are inclusive, and the scan stops at the
        // first black pixel.
        if (isHeight) {
            for (int y = fromX; y <= toX; y++) {
                if (this.bitMatrix.get(y, constY)) {
                    found = true;
                    break;
                }
            }
        } else { // 垂直
            for (int x = fromX; x <= toX; x++) {
                if (this.bitMatrix.get(constY, x)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Gets the next black pixel in the image on the specified interval.
     *
     * @param startX    X starting point
     * @param startY    Y starting point
     * @param endX      X ending point
     * @param endY      Y ending point
     * @return the black pixel, or null if none was found
     */
    private ResultPoint findBlackPointOnSegment(float startX, float startY, float endX, float endY) {
        // The rounded segment length is the number of samples. Each step adds (end - start) /
        // distance, so samples run from the start point up to, but not including, the end point.
        // If the length rounds to 0 the loop does not run and null is returned.
        int distance = MathUtils.round(MathUtils.distance(startX, startY, endX, endY));
        float xStep = (endX - startX) / distance;
        float yStep = (endY - startY) / distance;

        ResultPoint result = null;
        //遍历像素点
        for (int i = 0; i < distance; i++) {
            //结构坐标
            int x = MathUtils.round(startX + i * xStep);
            int y = MathUtils.round(startY + i * yStep);
            //确认是否位黑点
            if (this.bitMatrix.get(x, y)) {
                // Stores the rounded pixel position that was tested, not the float sample.
                result = new ResultPoint(x, y);
                //如果找到,立刻退出
                break;
            }
        }
        return result;
    }
}
