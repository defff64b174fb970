/*
 * Finds the four corners of a dark region in a binary image. It starts from a small box around a
 * seed point and grows each side outward while that side still touches dark pixels. detect first
 * grows the box until a full pass over the right, bottom, left and top sides finds no dark pixels
 * on any side. It then finds each corner with diagonal scans through findDarkPoint and finally
 * shifts the corners by one pixel in expandCorners. The constructor sets the starting box, and
 * each failure (box too big for the image, box leaving the image, missing corner) throws
 * NotFoundException.
 */
package detection;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.MathUtils;

public final class QuadrilateralDetector {
    private final BitMatrix image;
    private final int height;
    private final int width;
    /**
     * Inclusive starting bounds of the box. detect copies them into locals, so every call starts
     * from the same box.
     */
    private final int minX;
    private final int maxX;
    private final int minY;
    private final int maxY;

    /**
     * Uses a 10-pixel seed box centered in the image; for example, a 100x80 image gives x 45..55
     * and y 35..45.
     */
    public QuadrilateralDetector(BitMatrix image) throws NotFoundException {
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    /**
     * Returns the corners in the order topLeft, bottomLeft, topRight, bottomRight, each moved one
     * pixel in x and in y. The sign of each shift depends on whether bottomRight lies in the left
     * half of the image; when it does not, every corner moves toward the middle of the box.
     */
    private ResultPoint[] expandCorners(ResultPoint bottomRight, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint topLeft) {
        float bottomRight_x = bottomRight.getX();
        float bottomRight_y = bottomRight.getY();
        float bottomLeft_x = bottomLeft.getX();
        float bottomLeft_y = bottomLeft.getY();
        float topRight_x = topRight.getX();
        float topRight_y = topRight.getY();
        float topLeft_x = topLeft.getX();
        float topLeft_y = topLeft.getY();
        return bottomRight_x < (float)this.width / 2.0F ? new ResultPoint[]{new ResultPoint(topLeft_x - 1.0F, topLeft_y + 1.0F), new ResultPoint(bottomLeft_x + 1.0F, bottomLeft_y + 1.0F), new ResultPoint(topRight_x - 1.0F, topRight_y - 1.0F), new ResultPoint(bottomRight_x + 1.0F, bottomRight_y - 1.0F)} : new ResultPoint[]{new ResultPoint(topLeft_x + 1.0F, topLeft_y + 1.0F), new ResultPoint(bottomLeft_x + 1.0F, bottomLeft_y - 1.0F), new ResultPoint(topRight_x - 1.0F, topRight_y + 1.0F), new ResultPoint(bottomRight_x - 1.0F, bottomRight_y - 1.0F)};
    }

    /**
     * Checks the inclusive span from..to on one line and returns at the first set bit: alongX
     * scans the row y = fixed, otherwise the column x = fixed. BitMatrix.get takes (x, y), hence
     * the swapped arguments.
     */
    private boolean hasDarkAlong(int from, int to, int fixed, boolean alongX) {
        int i;
        if (alongX) {
            for(i = from; i <= to; ++i) {
                if (this.image.get(i, fixed)) {
                    return true;
                }
            }
        } else {
            for(i = from; i <= to; ++i) {
                if (this.image.get(fixed, i)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Takes `distance` unit-length steps from the start, rounds each sample to a pixel and returns
     * the first dark one, or null. The end point itself is never sampled, and a zero-length
     * segment returns null at once. Example: start (10,7) and end (13,10) round 4.24 to 4 steps of
     * 0.75 and sample (10,7), (11,8), (12,9), (12,9).
     */
    private ResultPoint findDarkPoint(float startX, float startY, float endX, float endY) {
        int distance = MathUtils.round(MathUtils.distance(startX, startY, endX, endY));
        float xStep = (endX - startX) / (float)distance;
        float yStep = (endY - startY) / (float)distance;

        for(int j = 0; j < distance; ++j) {
            int x = MathUtils.round((float)j * xStep + startX);
            int y = MathUtils.round((float)j * yStep + startY);
            if (this.image.get(x, y)) {
                return new ResultPoint((float)x, (float)y);
            }
        }

        return null;
    }

    /**
     * Returns the four corners in the order expandCorners produces.
     */
    public ResultPoint[] detect() throws NotFoundException {
        int left = this.minX;
        int right = this.maxX;
        int top = this.minY;
        int bottom = this.maxY;
        boolean outOfBounds = false;
        // Starts true so the outer loop runs at least once.
        boolean foundOnBorder = true;
        // Each side flag records whether that side has met dark pixels yet. Until it has, the side
        // keeps moving outward across blank lines, so the box can reach a dark shape that does not
        // touch the seed box.
        boolean atLeastOneBlackPointFoundOnRight = false;
        boolean atLeastOneBlackPointFoundOnBottom = false;
        boolean atLeastOneBlackPointFoundOnLeft = false;
        boolean atLeastOneBlackPointFoundOnTop = false;
        // Set after a pass in which some side moved because of dark pixels; the corner search runs
        // only if it is set.
        boolean atLeastOneBlackPointFound = false;

        // Grow the box border by border until no border touches a dark pixel any more
        while (foundOnBorder) {
            foundOnBorder = false;

            boolean rightHasDark = true;
            // Moves right while the current column has dark pixels, or while no dark column has
            // been seen yet, and stops on the first blank column after dark ones. Example: dark
            // columns 52..60 and a starting right of 55 move right through 56..61, and it stops on
            // the blank column 61.
            while((rightHasDark || !atLeastOneBlackPointFoundOnRight) && right < this.width) {
                rightHasDark = this.hasDarkAlong(top, bottom, right, false);
                if (rightHasDark) {
                    atLeastOneBlackPointFoundOnRight = true;
                    foundOnBorder = true;
                    ++right;
                } else {
                    if (!atLeastOneBlackPointFoundOnRight) {
                        ++right;
                    }
                }
            }

            // Reaching the image edge means the box cannot be closed by a blank border inside the
            // image.
            if (right >= this.width) {
                outOfBounds = true;
                break;
            }

            boolean bottomHasDark = true;
            // Same rule for the bottom row, scanned across the left..right span that the
            // right-hand step has just widened.
            while((bottomHasDark || !atLeastOneBlackPointFoundOnBottom) && bottom < this.height) {
                bottomHasDark = this.hasDarkAlong(left, right, bottom, true);
                if (bottomHasDark) {
                    atLeastOneBlackPointFoundOnBottom = true;
                    foundOnBorder = true;
                    ++bottom;
                } else {
                    if (!atLeastOneBlackPointFoundOnBottom) {
                        ++bottom;
                    }
                }
            }

            if (bottom >= this.height) {
                outOfBounds = true;
                break;
            }

            boolean leftHasDark = true;
            // Left and top move toward zero, so they fail once they go negative rather than at the
            // far edge.
            while((leftHasDark || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
                leftHasDark = this.hasDarkAlong(top, bottom, left, false);
                if (leftHasDark) {
                    atLeastOneBlackPointFoundOnLeft = true;
                    foundOnBorder = true;
                    --left;
                } else {
                    if (!atLeastOneBlackPointFoundOnLeft) {
                        --left;
                    }
                }
            }

            if (left < 0) {
                outOfBounds = true;
                break;
            }

            boolean topHasDark = true;
            while((topHasDark || !atLeastOneBlackPointFoundOnTop) && top >= 0) {
                topHasDark = this.hasDarkAlong(left, right, top, true);
                if (topHasDark) {
                    atLeastOneBlackPointFoundOnTop = true;
                    foundOnBorder = true;
                    --top;
                } else {
                    if (!atLeastOneBlackPointFoundOnTop) {
                        --top;
                    }
                }
            }

            if (top < 0) {
                outOfBounds = true;
                break;
            }

            // A pass counts as finding dark pixels if any of its four sides moved because of them.
            if (foundOnBorder) {
                atLeastOneBlackPointFound = true;
            }
        }

        if (!outOfBounds && atLeastOneBlackPointFound) {
            // The box width limits how long the diagonal corner searches may grow.
            int maxSize = right - left;
            ResultPoint bottomLeft = null;

            int i;
            // Tries ever longer diagonals across the bottom-left corner, from (left, bottom-i) to
            // (left+i, bottom). The first hit comes from the shortest such diagonal that crosses a
            // dark pixel.
            for(i = 1; bottomLeft == null && i < maxSize; ++i) {
                bottomLeft = this.findDarkPoint((float)left, (float)(bottom - i), (float)(left + i), (float)bottom);
            }

            if (bottomLeft == null) {
                throw NotFoundException.getNotFoundInstance();
            } else {
                ResultPoint topLeft = null;

                // The remaining corners use the same search, mirrored between the left or right
                // side and the top or bottom side.
                for(i = 1; topLeft == null && i < maxSize; ++i) {
                    topLeft = this.findDarkPoint((float)left, (float)(top + i), (float)(left + i), (float)top);
                }

                if (topLeft == null) {
                    throw NotFoundException.getNotFoundInstance();
                } else {
                    ResultPoint topRight = null;

                    for(i = 1; topRight == null && i < maxSize; ++i) {
                        topRight = this.findDarkPoint((float)right, (float)(top + i), (float)(right - i), (float)top);
                    }

                    if (topRight == null) {
                        throw NotFoundException.getNotFoundInstance();
                    } else {
                        ResultPoint bottomRight = null;

                        for(i = 1; bottomRight == null && i < maxSize; ++i) {
                            bottomRight = this.findDarkPoint((float)right, (float)(bottom - i), (float)(right - i), (float)bottom);
                        }

                        if (bottomRight == null) {
                            throw NotFoundException.getNotFoundInstance();
                        } else {
                            // Corners are passed in a different order from the one returned;
                            // expandCorners sets the output order.
                            return this.expandCorners(bottomRight, bottomLeft, topRight, topLeft);
                        }
                    }
                }
            }
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Sets the box bounds to initialX and initialY plus or minus blackPointLength / 2 with integer
     * halving, so lengths 6 and 7 both give plus or minus 3. Throws at once if the box lies partly
     * outside the image.
     */
    public QuadrilateralDetector(BitMatrix image, int blackPointLength, int initialX, int initialY) throws NotFoundException {
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        int halfLength = blackPointLength / 2;
        this.minX = initialX - halfLength;
        this.maxX = initialX + halfLength;
        this.minY = initialY - halfLength;
        this.maxY = initialY + halfLength;
        if (this.minY < 0 || this.minX < 0 || this.maxY >= this.height || this.maxX >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }
}
