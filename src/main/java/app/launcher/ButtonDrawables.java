/*
 * Builds rounded-rectangle and oval GradientDrawable button backgrounds entirely in code, and
 * picks colors by whether the app is a debug build. Each public factory creates its shape on its
 * first call through createRectGradient or createGradientDrawable, stores it in its own static
 * field, and on later calls returns a new Drawable made from that stored instance's constant
 * state. createGradientDrawable is the one place that turns a color array, corner radii and border
 * settings into a GradientDrawable; createRectGradient only fixes the shape to RECTANGLE.
 * primaryGradientColors supplies the fill for the gradient-style factories that call it, so a
 * change there reaches all of them.
 */
package app.launcher;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.api.ScreenScaler;
import app.player.AppVersion;

/**
 * ButtonDrawables
 * シェイプのGradientDrawableをjavaコードで生成します.
 * Drawableはcacheをもち、2回目以降はそれを複製して返却します。
 */
public class ButtonDrawables {
    /**
     * There is one cache field per factory. Each starts null, is assigned on the first call of its
     * factory, and nothing in the class resets it. The scaled radii and stroke widths computed on
     * that first call are therefore kept for the life of the process and are not recomputed.
     */
    private static Drawable strokedPrimaryCache;
    private static Drawable redButtonCache;
    private static Drawable whiteTintButtonCache;
    private static Drawable primaryButtonCache;
    private static Drawable primaryButtonFlatCache;
    private static Drawable transparentOutlineCache;
    private static Drawable whiteOverlayButtonCache;
    private static Drawable smallGradientLightCache;
    private static Drawable smallGradientDarkCache;
    private static Drawable smallGrayButtonCache;
    private static Drawable smallGradientCache;
    private static Drawable smallGrayLineCache;
    private static Drawable darkGrayButtonCache;
    private static Drawable smallPrimaryButtonCache;
    private static Drawable tinyGradientCache;
    private static Drawable tinyWhiteOverlayCache;
    private static Drawable largeGradientCache;
    private static Drawable largeShadowCache;
    private static Drawable largeGradientMutableCache;
    /**
     * This field is typed GradientDrawable because whiteCircle assigns createGradientDrawable's
     * result straight into it. largeGradientMutableCache must stay Drawable, because
     * Drawable.mutate() returns Drawable.
     */
    private static GradientDrawable whiteCircleCache;
    /**
     * This value is read once, when the class is initialized. Methods that branch on it give debug
     * builds a single flat "#1A76E3" fill. Other builds get a left-to-right gradient from
     * "#9D1A10" to "#D8130E", or a single red tone.
     */
    private static final boolean isTestMode = AppVersion.isDebug;

    /**
     * Returns a pill-shaped button with no border: all eight radii are scaleSize(70). Its inputs
     * match primaryButton's exactly, but it keeps its own cache, so the drawables each method
     * hands out come from different constant states.
     */
    public static Drawable primaryButtonFlat() {
        if(primaryButtonFlatCache != null){
            // newDrawable builds a fresh Drawable that shares the cached instance's state. A
            // caller that changes color or stroke on the result should call mutate() on it first,
            // so the change does not spread to other copies.
            return primaryButtonFlatCache.getConstantState().newDrawable();
        }
        if(isTestMode){
            // With one color, createGradientDrawable takes its setColor branch, so the fill is
            // flat and the orientation is ignored. A border width of 0 skips setStroke, which
            // leaves the -1 border color unused.
            primaryButtonFlatCache = createRectGradient(
                    new float[]{
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                    }, new int[]{
                        Color.parseColor("#1A76E3")
                    }, GradientDrawable.Orientation.LEFT_RIGHT, 0, -1
            );
        }else{
            // With two colors, createGradientDrawable uses the gradient constructor. With
            // LEFT_RIGHT, "#9D1A10" sits at the left edge and "#D8130E" at the right.
            primaryButtonFlatCache = createRectGradient(
                    new float[]{
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70)}
                    , new int[]{
                            Color.parseColor("#9D1A10"),
                            Color.parseColor("#D8130E")
                    }, GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        }
        // The first caller receives the cached instance itself. Only later callers get copies made
        // through getConstantState().
        return primaryButtonFlatCache;
    }

    /**
     * Returns a fully transparent fill with a border width of 1, so only the outline shows. A
     * borderColor of -1 is the ARGB int 0xFFFFFFFF, which is opaque white. The width 1 is passed
     * unscaled, unlike strokedPrimaryButton's scaleSize(3).
     */
    public static Drawable transparentOutlineButton() {
        if(transparentOutlineCache != null){
            return transparentOutlineCache.getConstantState().newDrawable();
        }
        transparentOutlineCache = createRectGradient(
                new float[]{
                        ScreenScaler.scaleSize(70),
                        ScreenScaler.scaleSize(70),
                        ScreenScaler.scaleSize(70),
                        ScreenScaler.scaleSize(70),
                        ScreenScaler.scaleSize(70),
                        ScreenScaler.scaleSize(70),
                        ScreenScaler.scaleSize(70),
                        ScreenScaler.scaleSize(70)
                }, new int[]{
                        Color.parseColor("#00000000")
                }, GradientDrawable.Orientation.LEFT_RIGHT, 1, -1
        );
        return transparentOutlineCache;
    }

    /**
     * Both branches pass identical arguments. The alpha byte 0x40 is 64 out of 255, which gives
     * white at about 25% opacity over whatever lies beneath.
     */
    public static Drawable whiteOverlayButton() {
        if(whiteOverlayButtonCache != null){
            return whiteOverlayButtonCache.getConstantState().newDrawable();
        }
        if(isTestMode){
            whiteOverlayButtonCache = createRectGradient(new float[]{
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70)},
                    new int[]{Color.parseColor("#40ffffff")},
                    GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        }else {
            whiteOverlayButtonCache = createRectGradient(new float[]{
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70)},
                    new int[]{Color.parseColor("#40ffffff")},
                    GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        }
        return whiteOverlayButtonCache;
    }

    /**
     * Uses the same fill choice as primaryButton plus an opaque white stroke of width
     * scaleSize(3). Because the width is above 0, createGradientDrawable calls mutate() before
     * setStroke.
     */
    public static Drawable strokedPrimaryButton() {
        if(strokedPrimaryCache != null){
            return strokedPrimaryCache.getConstantState().newDrawable();
        }
        if(isTestMode) {
            strokedPrimaryCache = createRectGradient(new float[]{
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70)}, new int[]{
                            Color.parseColor("#1A76E3")
            },
                    GradientDrawable.Orientation.LEFT_RIGHT, ScreenScaler.scaleSize(3), -1);
        }else {
            strokedPrimaryCache = createRectGradient(new float[]{
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70),
                    ScreenScaler.scaleSize(70)}, new int[]{
                            Color.parseColor("#9D1A10"),
                            Color.parseColor("#D8130E")
            },
                    GradientDrawable.Orientation.LEFT_RIGHT, ScreenScaler.scaleSize(3), -1);
        }
        return strokedPrimaryCache;

    }

    /**
     * Returns the standard pill button: radius scaleSize(70) on every corner, no border, and a
     * flat fill in debug or a two-stop gradient otherwise.
     */
    public static Drawable primaryButton() {
        if(primaryButtonCache != null){
            return primaryButtonCache.getConstantState().newDrawable();
        }
        if(isTestMode){
            primaryButtonCache = createRectGradient(
                    new float[]{
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                    }, new int[]{
                            Color.parseColor("#1A76E3")
                    }, GradientDrawable.Orientation.LEFT_RIGHT, 0, -1
            );
        }else{
            // The release branch passes two colors, so createGradientDrawable builds a
            // left-to-right gradient rather than a flat fill.
            primaryButtonCache = createRectGradient(
                    new float[]{
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70),
                            ScreenScaler.scaleSize(70)}
                    , new int[]{
                            Color.parseColor("#9D1A10"),
                            Color.parseColor("#D8130E")
                    }, GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        }
        return primaryButtonCache;
    }

    /**
     * Uses radius scaleSize(100) and the fill from primaryGradientColors. In debug that array has
     * one entry, so the result is flat; otherwise it is a two-stop gradient.
     */
    public static Drawable largeGradient() {
        if(largeGradientCache != null){
            return largeGradientCache.getConstantState().newDrawable();
        }
        largeGradientCache = createRectGradient(new float[]{
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100)}, ButtonDrawables.primaryGradientColors()
                , GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        return largeGradientCache;
    }

    /**
     * Both branches yield "#33000000". The alpha 0x33 is 51 out of 255, which is black at 20%
     * opacity, with the same scaleSize(100) corners as largeGradient.
     */
    public static Drawable largeShadow() {
        if(largeShadowCache != null){
            return largeShadowCache.getConstantState().newDrawable();
        }
        largeShadowCache = createRectGradient(new float[]{
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100),
                ScreenScaler.scaleSize(100)}
                , isTestMode ? new int[]{Color.parseColor("#33000000")}
                : new int[]{Color.parseColor("#33000000")}
                , GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        return largeShadowCache;
    }

    /**
     * Gives small corners of scaleSize(6) and the primaryGradientColors fill, flat in debug and
     * gradient otherwise.
     */
    public static Drawable smallGradient() {
        if(smallGradientCache != null){
            return smallGradientCache.getConstantState().newDrawable();
        }
        smallGradientCache = createRectGradient(
                new float[]{
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                }
                , ButtonDrawables.primaryGradientColors()
                , GradientDrawable.Orientation.LEFT_RIGHT, 0, -1
        );
        return smallGradientCache;
    }

    /**
     * Both branches give "#61C1C1C1". The alpha 0x61 is 97 out of 255, about 38% opacity, with
     * scaleSize(6) corners and no border.
     */
    public static Drawable smallGrayLine() {
        if(smallGrayLineCache != null){
            return smallGrayLineCache.getConstantState().newDrawable();
        }
        smallGrayLineCache = createRectGradient(new float[]{
                ScreenScaler.scaleSize(6),
                ScreenScaler.scaleSize(6),
                ScreenScaler.scaleSize(6),
                ScreenScaler.scaleSize(6),
                ScreenScaler.scaleSize(6),
                ScreenScaler.scaleSize(6),
                ScreenScaler.scaleSize(6),
                ScreenScaler.scaleSize(6)
        }, isTestMode ? new int[]{Color.parseColor("#61C1C1C1")}
                : new int[]{Color.parseColor("#61C1C1C1")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        return smallGrayLineCache;
    }

    /**
     * Passes exactly one color in either mode, so the fill is always flat. In release that color
     * equals the first gradient stop of primaryButton.
     */
    public static Drawable redButton() {
        if(redButtonCache != null){
            return redButtonCache.getConstantState().newDrawable();
        }
        redButtonCache = createRectGradient(new float[]{
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70)},
                isTestMode ? new int[]{Color.parseColor("#1A76E3")} : new int[]{Color.parseColor("#9D1A10")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        return redButtonCache;
    }

    /**
     * Both branches yield "#4DFFFFFF". The alpha 0x4D is 77 out of 255, which is white at about
     * 30% opacity, on a scaleSize(70) pill.
     */
    public static Drawable whiteTintButton() {
        if(whiteTintButtonCache != null){
            return whiteTintButtonCache.getConstantState().newDrawable();
        }
        whiteTintButtonCache = createRectGradient(new float[]{
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70)},
                isTestMode ? new int[]{Color.parseColor("#4DFFFFFF")} : new int[]{Color.parseColor("#4DFFFFFF")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        return whiteTintButtonCache;
    }

    /**
     * A six-digit hex such as "#555555" is parsed by Color.parseColor as fully opaque. Both
     * branches are the same.
     */
    public static Drawable darkGrayButton() {
        if(darkGrayButtonCache != null){
            return darkGrayButtonCache.getConstantState().newDrawable();
        }
        darkGrayButtonCache = createRectGradient(new float[]{
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70),
                ScreenScaler.scaleSize(70)},
                isTestMode ? new int[]{Color.parseColor("#555555")} : new int[]{Color.parseColor("#555555")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        return darkGrayButtonCache;
    }

    /**
     * Uses corners of scaleSize(12). Its colors come from an inline ternary rather than
     * primaryGradientColors: release uses "#9D1A10" and "#D8130E", while primaryGradientColors
     * returns "#ff981a10" and "#ffdb120d".
     */
    public static Drawable smallPrimaryButton() {
        if(smallPrimaryButtonCache != null){
            return smallPrimaryButtonCache.getConstantState().newDrawable();
        }
        smallPrimaryButtonCache = createRectGradient(
                new float[]{
                        ScreenScaler.scaleSize(12),
                        ScreenScaler.scaleSize(12),
                        ScreenScaler.scaleSize(12),
                        ScreenScaler.scaleSize(12),
                        ScreenScaler.scaleSize(12),
                        ScreenScaler.scaleSize(12),
                        ScreenScaler.scaleSize(12),
                        ScreenScaler.scaleSize(12),
                }, isTestMode ? new int[]{Color.parseColor("#1A76E3")}
                : new int[]{Color.parseColor("#9D1A10"), Color.parseColor("#D8130E")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        return smallPrimaryButtonCache;
    }

    /**
     * Returns a String, not a parsed color int, so callers must parse it. Outside debug it returns
     * "#DD2525", which is none of the stops used by the drawables above.
     */
    public static String primaryColorHex() {
        if(isTestMode){
            return "#1A76E3";
        }
        return "#DD2525";
    }

    /**
     * Chooses between a gradient fill (two or more colors), a flat fill (exactly one color) or
     * null (no colors). For example, {#9D1A10, #D8130E} takes the first branch and {#1A76E3} takes
     * the second. Radii and border handling are the same in both branches.
     */
    public static GradientDrawable createGradientDrawable(int shape, float[] radius, int[] gradientColors, GradientDrawable.Orientation orientation, int borderWidth, int borderColor) {
        GradientDrawable drawable;
        if (gradientColors.length >= 2) {
            // Orientation only takes effect here. With LEFT_RIGHT, index 0 sits at the left edge
            // and the last color at the right.
            drawable = new GradientDrawable(orientation, gradientColors);
            drawable.setShape(shape);
            // An empty array skips setCornerRadii and leaves the corners unrounded. When an array
            // is given, setCornerRadii reads it as four x/y pairs, starting at top-left and
            // running clockwise, which is why the callers pass eight values.
            if (radius.length > 0) {
                drawable.setCornerRadii(radius);
            }
            if (borderWidth > 0) {
                // GradientDrawable.mutate() returns the same instance, so its return value can be
                // ignored here. The stroke is then set on that instance's state.
                drawable.mutate();
                drawable.setStroke(borderWidth, borderColor);
            }
            return drawable;

        }
        // The single-color path builds an empty GradientDrawable and gives it a solid fill, so the
        // orientation argument is never used.
        if(gradientColors.length == 1){
            drawable = new GradientDrawable();
            drawable.setShape(shape);
            drawable.setColor(gradientColors[0]);
            if (radius.length > 0) {
                drawable.setCornerRadii(radius);
            }
            if (borderWidth > 0) {
                drawable.mutate();
                drawable.setStroke(borderWidth, borderColor);
            }
            return drawable;
        }
        // An empty color array returns null. A calling factory would then store and return null,
        // and because its cache check sees null, it would try to build again on the next call.
        return null;
    }

    /**
     * Fixes the shape to RECTANGLE and forwards every other argument unchanged. Every factory
     * except whiteCircle goes through this method.
     */
    public static GradientDrawable createRectGradient(float[] radius, int[] gradientColors, GradientDrawable.Orientation orientation, int borderWidth, int borderColor) {
        return createGradientDrawable(GradientDrawable.RECTANGLE, radius, gradientColors, orientation, borderWidth, borderColor);
    }


    /**
     * Allocates a new array on each call, so callers may keep or change it without affecting
     * others. The debug array has length 1, which sends callers down the flat-fill path. The
     * release entries use an explicit "ff" alpha and are opaque.
     */
    public static int[] primaryGradientColors() {
        if(isTestMode){
            return new int[]{Color.parseColor("#1A76E3")};
        }
        return new int[]{Color.parseColor("#ff981a10"), Color.parseColor("#ffdb120d")};
    }

    /**
     * Returns an opaque "#878787" fill with scaleSize(6) corners. It has no debug branch, so the
     * result is the same in every build.
     */
    public static Drawable smallGrayButton() {
        if(smallGrayButtonCache != null){
            return smallGrayButtonCache.getConstantState().newDrawable();
        }
        smallGrayButtonCache = createRectGradient(
                new float[]{
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                }, new int[]{Color.parseColor("#878787")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        return smallGrayButtonCache;
    }

    /**
     * Its inputs match smallGradient and smallGradientDark exactly. Each of the three keeps its
     * own cache, so they produce equal-looking drawables from separate states.
     */
    public static Drawable smallGradientLight() {
        if(smallGradientLightCache != null){
            return smallGradientLightCache.getConstantState().newDrawable();
        }
        smallGradientLightCache = createRectGradient(
                new float[]{
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                }
                , ButtonDrawables.primaryGradientColors()
                , GradientDrawable.Orientation.LEFT_RIGHT, 0, -1
        );
        return smallGradientLightCache;
    }

    /**
     * Uses the same scaleSize(6) corners and primaryGradientColors fill as smallGradientLight,
     * with a separate cache.
     */
    public static Drawable smallGradientDark() {
        if(smallGradientDarkCache != null){
            return smallGradientDarkCache.getConstantState().newDrawable();
        }
        smallGradientDarkCache = createRectGradient(
                new float[]{
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                        ScreenScaler.scaleSize(6),
                }
                , ButtonDrawables.primaryGradientColors()
                , GradientDrawable.Orientation.LEFT_RIGHT, 0, -1
        );
        return smallGradientDarkCache;
    }

    /**
     * Calls mutate() on the freshly built drawable before caching it. Because mutate() returns
     * Drawable, the field has that type. Later calls build copies from the mutated instance's
     * constant state.
     */
    public static Drawable largeGradientMutable() {
        if(largeGradientMutableCache != null){
            return largeGradientMutableCache.getConstantState().newDrawable();
        }
        largeGradientMutableCache = createRectGradient(
                new float[]{
                        ScreenScaler.scaleSize(100),
                        ScreenScaler.scaleSize(100),
                        ScreenScaler.scaleSize(100),
                        ScreenScaler.scaleSize(100),
                        ScreenScaler.scaleSize(100),
                        ScreenScaler.scaleSize(100),
                        ScreenScaler.scaleSize(100),
                        ScreenScaler.scaleSize(100),
                }, primaryGradientColors()
                , GradientDrawable.Orientation.LEFT_RIGHT, 0, -1).mutate();
        return largeGradientMutableCache;
    }

    /**
     * Gives corners of scaleSize(7), between smallGradient's 6 and smallPrimaryButton's 12, with
     * the primaryGradientColors fill.
     */
    public static Drawable tinyGradient() {
        if(tinyGradientCache != null){
            return tinyGradientCache.getConstantState().newDrawable();
        }
        tinyGradientCache = createRectGradient(
                new float[]{
                        ScreenScaler.scaleSize(7),
                        ScreenScaler.scaleSize(7),
                        ScreenScaler.scaleSize(7),
                        ScreenScaler.scaleSize(7),
                        ScreenScaler.scaleSize(7),
                        ScreenScaler.scaleSize(7),
                        ScreenScaler.scaleSize(7),
                        ScreenScaler.scaleSize(7),
                }
                , ButtonDrawables.primaryGradientColors()
                , GradientDrawable.Orientation.LEFT_RIGHT, 0, -1
        );
        return tinyGradientCache;
    }

    /**
     * Builds an OVAL and passes an empty radius array, so createGradientDrawable skips
     * setCornerRadii. The oval fills its bounds and is round only when those bounds are square.
     * Both branches use white at alpha 0x40.
     */
    public static Drawable whiteCircle() {
        if(whiteCircleCache != null){
            return whiteCircleCache.getConstantState().newDrawable();
        }
        whiteCircleCache = createGradientDrawable(GradientDrawable.OVAL,
                new float[0],
                isTestMode ? new int[]{Color.parseColor("#40ffffff")}
                        : new int[]{Color.parseColor("#40ffffff")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        return whiteCircleCache;
    }

    /**
     * Uses the same 25% white as whiteOverlayButton but with scaleSize(7) corners. The colors are
     * built before the call and passed in as gradientColors.
     */
    public static Drawable tinyWhiteOverlay() {
        if(tinyWhiteOverlayCache != null){
            return tinyWhiteOverlayCache.getConstantState().newDrawable();
        }
        // Both branches produce "#40ffffff", so the result is the same in debug and other builds.
        int[] gradientColors = isTestMode ?  new int[]{Color.parseColor("#40ffffff")}
                : new int[]{Color.parseColor("#40ffffff")};
        tinyWhiteOverlayCache = createRectGradient(new float[]{
                ScreenScaler.scaleSize(7),
                ScreenScaler.scaleSize(7),
                ScreenScaler.scaleSize(7),
                ScreenScaler.scaleSize(7),
                ScreenScaler.scaleSize(7),
                ScreenScaler.scaleSize(7),
                ScreenScaler.scaleSize(7),
                ScreenScaler.scaleSize(7)
        }, gradientColors, GradientDrawable.Orientation.LEFT_RIGHT, 0, -1);
        return tinyWhiteOverlayCache;
    }
}
