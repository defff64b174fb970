/*
 * Draws a bottom control panel onto a canvas and turns taps on it into PlaybackCallback calls.
 * Three TouchButton objects define the hit areas: two side regions that paint nothing, and a
 * center button whose bitmap onDraw swaps on each pass based on state, recordStage and playing.
 * The side regions act on the left and right label strings. setState and setRecordStage rebuild
 * those labels and the side icons through updateBitmaps, so both drawing and touch handling read
 * the same cached labels, which stay empty until one of those setters runs. onDraw lays out the
 * icons, the labels and either a time readout or a progress ring from the values passed to
 * setProgress.
 */
package app.pitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.karaoke.player.PlaybackCallback;
import app.util2.AppUtils;
import app.util2.ImageUtils;
import app.util2.TextUtil;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;

public class RecordControlBar {
    /**
     * Stage read by the label, icon and tap logic. Most checks treat 1 and 3 as one case and every
     * other value as the other, but the save-text branch in onDraw tests only for "not 2".
     */
    private int recordStage = 1;

    private Paint paint = null;

    /**
     * Panel height in pixels. Together with panelTop it fixes every vertical position in the bar.
     */
    private int panelHeight = 0;
    private int fontSize = 0;
    private int panelLeft = 0;
    private int panelTop = 0;

    private PlaybackCallback listener = null;

    private boolean playing = false;
    /**
     * Mode code compared against the numbers 1 to 9 and passed to AppUtils.isSpecialMode. Each
     * setState call changes the labels, the side icons and whether controlBtn draws itself.
     */
    private int state = 0;
    /**
     * Only the value 2 is tested. With state 4 it turns the right label into "保存". With state 5
     * and stage 1 or 3 it lets a center tap save.
     */
    private int subState = 0;
    /**
     * Progress and total share one unit, since both are formatted by TimeUtils.formatMmSs. A total
     * of 0 forces the ring ratio to 0, so no arc is drawn.
     */
    private int progress = 0;
    private int total = 0;

    private int buttonSize;
    private int saveSize;
    /**
     * Recomputed at the start of every onDraw. drawSaveProgress reads it, so it only has a
     * meaningful value once a draw has begun.
     */
    private int textHeight;
    private int smallMargin;

    /**
     * Left hit region. What a tap does depends on leftLabel, not on play state. It is built with
     * skipDraw set, so it never paints.
     */
    private TouchButton playBtn = null;
    /**
     * Right hit region. Its action is chosen by rightLabel, and like the left region it never
     * paints.
     */
    private TouchButton editBtn = null;
    /**
     * Center button. Its bounds equal playBitmap's size, and its bitmap is replaced on every
     * onDraw.
     */
    private TouchButton controlBtn = null;

    private Bitmap playBitmap = null;
    private Bitmap playWhiteBitmap = null;
    private Bitmap pauseRedBitmap = null;
    private Bitmap pauseWhiteBitmap = null;
    private Bitmap editRedBitmap = null;
    private Bitmap saveBitmap = null;
    private Bitmap pauseRecBitmap = null;
    private Bitmap againBitmap = null;
    private Bitmap shareBitmap = null;

    /**
     * Size of the two side hit regions. initBitmaps uses it to place them.
     */
    private int sideBtnWidth = 0;
    private int sideBtnHeight = 0;

    /**
     * Cached by updateBitmaps and read by both onDraw and onTouchEvent. Both strings are empty
     * until setState or setRecordStage runs.
     */
    private String leftLabel = "";
    private String rightLabel = "";

    private boolean canEdit = false;
    /**
     * When true and state is 5, a save tap calls onVolumeChange instead of onComplete.
     */
    public boolean saveRequested = false;

    /**
     * Geometry has to be set before initBitmaps runs, because that method positions the buttons
     * from panelTop, panelHeight and the side sizes. For example, a surfaceHeight of 1920 with
     * panelHeight scaled to 256 puts panelTop at 1664, the bottom strip of the surface.
     */
    public RecordControlBar() {
        this.panelHeight = ScreenAdapter.scaleIntToPx(128);
        this.panelLeft = 0;
        this.panelTop = ScreenAdapter.surfaceHeight - this.panelHeight;
        this.sideBtnWidth = ScreenAdapter.scaleIntToPx(120);
        this.sideBtnHeight = ScreenAdapter.scaleIntToPx(100);
        this.fontSize = AppUtils.getDimensionPixels(R.dimen.font_size_12);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        initBitmaps();
    }

    /**
     * Draws a clockwise ring over the centered save icon, starting at 12 o'clock (270 degrees on
     * the Android canvas). Its top edge matches the icon's y in onDraw, shifted by a fifth of the
     * margin, and its rect is half a margin smaller than saveBitmap. It reads againBitmap's height
     * and the textHeight computed earlier in the same onDraw. For example, progress 30 of total
     * 120 gives a ratio of 0.25, a 90 degree sweep from 12 to 3 o'clock.
     */
    private void drawSaveProgress(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        int margin = ScreenAdapter.scaleIntToPx(4);
        int x = (ScreenAdapter.screenWidth - this.saveBitmap.getWidth()) / 2 + margin / 5;
        int y = this.panelTop + ((this.panelHeight / 2) - (this.textHeight + this.againBitmap.getHeight()) / 2)
                - (this.textHeight / 4) - this.smallMargin + margin / 5;
        int w = this.saveBitmap.getWidth() - margin / 2;
        int h = this.saveBitmap.getHeight() - margin / 2;
        // Multiplying by 1.0f makes the division floating point. Otherwise any progress below
        // total would truncate to 0.
        float progressRatio = this.total != 0 ? (this.progress * 1.0f) / this.total : 0.0f;
        RectF arcRect = new RectF(x, y, x + w, y + h);
        // The gradient runs along the rect's diagonal, and the shader, not setColor, supplies the
        // stroke's colours.
        p.setShader(new LinearGradient(arcRect.left, arcRect.top,
                arcRect.right, arcRect.bottom,
                new int[]{-14638337, -2145568}, null, Shader.TileMode.REPEAT));
        p.setColor(-65536);
        p.setStrokeWidth(ScreenAdapter.scaleIntToPx(5));
        p.setStyle(Paint.Style.STROKE);
        // A ratio of zero or less draws nothing. A ratio of 1 or more gives a sweep of 360 degrees
        // or more, which draws the full oval.
        if (progressRatio > 0.0f) {
            canvas.drawArc(arcRect, 270.0f, 360.0f * progressRatio, false, p);
        }
    }

    /**
     * Draws the same kind of ring around controlBtn's bounds, inset by a quarter of an 8-unit
     * margin on each side, with a 6-unit stroke. onDraw calls it only in state 8.
     */
    private void drawControlProgress(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        int x = (ScreenAdapter.screenWidth - this.controlBtn.getWidth()) / 2;
        int y = this.panelTop + (this.panelHeight - this.controlBtn.getHeight()) / 2;
        int margin = ScreenAdapter.scaleIntToPx(8);
        float progressRatio = this.total != 0 ? (this.progress * 1.0f) / this.total : 0.0f;
        RectF arcRect = new RectF(x + margin / 4, y + margin / 4,
                x + this.controlBtn.getWidth() - margin / 4,
                y + this.controlBtn.getHeight() - margin / 4);
        p.setShader(new LinearGradient(arcRect.left, arcRect.top,
                arcRect.right, arcRect.bottom,
                new int[]{-14638337, -2145568}, null, Shader.TileMode.REPEAT));
        p.setColor(-65536);
        p.setStrokeWidth(ScreenAdapter.scaleIntToPx(6));
        p.setStyle(Paint.Style.STROKE);
        if (progressRatio > 0.0f) {
            canvas.drawArc(arcRect, 270.0f, 360.0f * progressRatio, false, p);
        }
    }

    /**
     * The special-mode test and state 5 take priority over every other state. For example, state 5
     * with stage 2 gives "重录", state 1 gives "退出", and state 3 falls through to "调音".
     */
    private String getLeftLabel() {
        if (AppUtils.isSpecialMode(this.state) || this.state == 5) {
            return (this.recordStage == 1 || this.recordStage == 3) ? "重唱" : "重录";
        }
        if (this.state == 4 || this.state == 2 || this.state == 9) return "重唱";
        if (this.state == 1 || this.state == 8) return "退出";
        return "调音";
    }

    /**
     * The special-mode test runs first, so it wins even over state 4. For example, state 4 with
     * subState 2 gives "保存", any other subState gives "分享", and state 5 with stage 2 gives "调音".
     */
    private String getRightLabel() {
        if (AppUtils.isSpecialMode(this.state)) return "调音";
        if (this.state == 4) {
            return this.subState == 2 ? "保存" : "分享";
        }
        if (this.state == 1 || this.state == 8) return "音量";
        if (this.state == 2) return "分享";
        if (this.state == 5) {
            return (this.recordStage == 1 || this.recordStage == 3) ? "分享" : "调音";
        }
        return "调音";
    }

    /**
     * Places the side regions in the middle of the strips on either side of a centered play
     * bitmap. For example, screenWidth 1080 and a 200-pixel bitmap give btnWidth 440. With a
     * 240-pixel side width that yields playX 100 and editX 740, mirrored around the center.
     */
    private void initBitmaps() {
        this.buttonSize = AppUtils.getDimensionPixels(R.dimen.dimens_size_46);
        this.saveSize = AppUtils.getDimensionPixels(R.dimen.dimens_size_50);
        this.smallMargin = AppUtils.getDimensionPixels(R.dimen.dimens_size_4);
        this.playBitmap = ImageUtils.decodeResourceScaled(R.drawable.play_ctrl_red);
        this.pauseRedBitmap = ImageUtils.decodeResourceScaled(R.drawable.pause_ctrl_red);
        this.editRedBitmap = ImageUtils.decodeResourceScaled(R.drawable.edit_ctrl_red);
        this.pauseRecBitmap = ImageUtils.decodeResourceScaled(R.drawable.kuro_ktv_rec_pause_rec_btn);
        this.playWhiteBitmap = ImageUtils.decodeResourceScaled(R.drawable.play_ctrl_white);
        this.pauseWhiteBitmap = ImageUtils.decodeResourceScaled(R.drawable.pause_ctrl_white);
        this.saveBitmap = ImageUtils.decodeResourceScaled(R.drawable.ktvhall_player2_btn_center_save);
        // Forces the save icon to a saveSize square. The later pauseRecBitmap rescale in setState
        // uses the same size, so both center icons match.
        this.saveBitmap = Bitmap.createScaledBitmap(this.saveBitmap, this.saveSize, this.saveSize, true);
        int btnWidth = (ScreenAdapter.screenWidth - this.playBitmap.getWidth()) / 2;
        int playX = (btnWidth - this.sideBtnWidth) / 2;
        int editX = ScreenAdapter.screenWidth - playX - this.sideBtnWidth;
        int btnY = this.panelTop + (this.panelHeight - this.sideBtnHeight) / 2;
        this.playBtn = new TouchButton(playX, btnY, this.sideBtnWidth, this.sideBtnHeight,
                true, true);
        this.editBtn = new TouchButton(editX, btnY, this.sideBtnWidth, this.sideBtnHeight,
                true, true);
        int controlX = (ScreenAdapter.screenWidth - this.playBitmap.getWidth()) / 2;
        int controlY = this.panelTop + (this.panelHeight - this.playBitmap.getHeight()) / 2;
        // The bounds equal the bitmap, so TouchButton draws it at the top-left corner rather than
        // centered.
        this.controlBtn = new TouchButton(controlX, controlY,
                this.playBitmap.getWidth(), this.playBitmap.getHeight(),
                this.playBitmap, true);
        // Hidden and skipDraw together keep the side regions invisible; hit testing ignores
        // hidden.
        this.playBtn.setHidden(true);
        this.editBtn.setHidden(true);
    }

    /**
     * Decodes and scales side icons fresh on each call. Only "重唱" or "重录" on the left and "调音" or
     * "分享" on the right get icons. Any other label sets the icon to null, which makes onDraw
     * switch to the larger font and a text-only layout.
     */
    private void updateBitmaps() {
        this.leftLabel = getLeftLabel();
        this.rightLabel = getRightLabel();
        if ("重唱".equals(this.leftLabel) || "重录".equals(this.leftLabel)) {
            this.againBitmap = ImageUtils.decodeResourceScaled(R.drawable.kuro_ktv_rec_again_rec_btn);
            this.againBitmap = Bitmap.createScaledBitmap(this.againBitmap,
                    this.buttonSize, this.buttonSize, true);
        } else {
            this.againBitmap = null;
        }
        if ("调音".equals(this.rightLabel)) {
            this.shareBitmap = ImageUtils.decodeResourceScaled(R.drawable.kuro_ktv_rec_set_rec_btn);
            this.shareBitmap = Bitmap.createScaledBitmap(this.shareBitmap,
                    this.buttonSize, this.buttonSize, true);
        } else if ("分享".equals(this.rightLabel)) {
            this.shareBitmap = ImageUtils.decodeResourceScaled(R.drawable.kuro_ktv_rec_share_rec_btn);
            this.shareBitmap = Bitmap.createScaledBitmap(this.shareBitmap,
                    this.buttonSize, this.buttonSize, true);
        } else {
            this.shareBitmap = null;
        }
    }

    public void onDraw(Canvas canvas) {
        // Icons take space above the text, so the font is smaller only when both icons are
        // present.
        if (this.againBitmap == null || this.shareBitmap == null) {
            this.fontSize = AppUtils.getDimensionPixels(R.dimen.font_size_16);
        } else {
            this.fontSize = AppUtils.getDimensionPixels(R.dimen.font_size_12);
        }
        // The width of a two-character sample serves as the fixed slot width for both side labels.
        int textW = TextUtil.measureTextWidth("测试", this.fontSize);
        this.textHeight = TextUtil.getTextHeight(this.fontSize);
        int bottom = canvas.getHeight();
        this.paint.setColor(-921376);
        canvas.drawRect(this.panelLeft, this.panelTop, ScreenAdapter.screenWidth, bottom, this.paint);
        // Picks the center icon from state first and from playing last. States 4 and 5 choose
        // between save and pause-record by stage, and states 3, 6, 7 and 9 always get
        // pause-record.
        if (this.state == 4 || this.state == 5) {
            if (this.recordStage == 1 || this.recordStage == 3) {
                this.controlBtn.setBitmap(this.saveBitmap);
            } else {
                this.controlBtn.setBitmap(this.pauseRecBitmap);
            }
        } else if (this.state == 3 || this.state == 6 || this.state == 7 || this.state == 9) {
            this.controlBtn.setBitmap(this.pauseRecBitmap);
        } else if (this.playing) {
            this.controlBtn.setBitmap(this.playWhiteBitmap);
        } else {
            this.controlBtn.setBitmap(this.pauseWhiteBitmap);
        }
        // Captured because the save and time branches draw this icon themselves at their own y.
        // setState hides controlBtn in exactly those states.
        Bitmap currentIcon = this.controlBtn.getBitmap();
        this.playBtn.draw(canvas, this.paint);
        this.editBtn.draw(canvas, this.paint);
        this.controlBtn.draw(canvas, this.paint);
        this.paint.setColor(-11514024);
        this.paint.setTextSize(this.fontSize);
        // Splits the width left after the center button and two label slots into four equal gaps.
        // For example, 1080 wide, a 200 button and an 80 slot give (1080 - 200 - 160) / 4 = 180,
        // so the right label starts at 820.
        int leftX = (ScreenAdapter.screenWidth - this.controlBtn.getWidth() - textW * 2) / 4;
        int rightX = ScreenAdapter.screenWidth - leftX - textW;
        // The baseline sits a half text height below the panel's middle when no icons are drawn.
        int textY = this.panelTop + (this.panelHeight / 2) + (this.textHeight / 2);
        if (this.againBitmap != null && this.shareBitmap != null) {
            // Centers the icon-plus-text block vertically, then lifts it by a quarter text height.
            // The label baseline then moves one text height below the icon.
            int iconY = this.panelTop + (this.panelHeight / 2)
                    - (this.textHeight + this.againBitmap.getHeight()) / 2
                    - (this.textHeight / 4);
            canvas.drawBitmap(this.againBitmap,
                    leftX + textW / 2 - this.againBitmap.getWidth() / 2, iconY, this.paint);
            canvas.drawBitmap(this.shareBitmap,
                    rightX + textW / 2 - this.shareBitmap.getWidth() / 2, iconY, this.paint);
            textY = iconY + this.againBitmap.getHeight() + this.textHeight;
        }
        // Save layout: the "保存" caption is centered, and the icon is drawn smallMargin higher than
        // the side icons.
        if ((this.state == 5 && this.recordStage != 2) || this.state == 4) {
            canvas.drawText("保存", (ScreenAdapter.screenWidth - textW) / 2, textY, this.paint);
            canvas.drawBitmap(currentIcon,
                    (ScreenAdapter.screenWidth - currentIcon.getWidth()) / 2,
                    this.panelTop + (this.panelHeight / 2)
                            - (this.textHeight + this.againBitmap.getHeight()) / 2
                            - this.textHeight / 4 - this.smallMargin,
                    this.paint);
        } else if (this.state == 3 || this.state == 6 || this.state == 7 || this.state == 9
                || (this.state == 5 && this.recordStage == 2)) {
            // Time readout as current/total. It is re-measured so the whole string is centered
            // rather than fitted to the two-character slot.
            String curStr = TimeUtils.formatMmSs(this.progress);
            String totStr = TimeUtils.formatMmSs(this.total);
            String timeStr = curStr + "/" + totStr;
            textW = TextUtil.measureTextWidth(timeStr, this.fontSize);
            canvas.drawText(timeStr, (ScreenAdapter.screenWidth - textW) / 2, textY, this.paint);
            if (this.againBitmap != null) {
                canvas.drawBitmap(currentIcon,
                        (ScreenAdapter.screenWidth - currentIcon.getWidth()) / 2,
                        this.panelTop + (this.panelHeight / 2)
                                - (this.textHeight + this.againBitmap.getHeight()) / 2
                                - this.textHeight / 4 - this.smallMargin,
                        this.paint);
            }
            // The ring over the center icon appears only when AppUtils.isAudioVersionOk returns
            // false and the left icon exists.
            if (!AppUtils.isAudioVersionOk() && this.againBitmap != null) {
                drawSaveProgress(canvas);
            }
        } else if (this.state == 8) {
            drawControlProgress(canvas);
        }
        // Labels are drawn last so they sit on top of the icons and rings.
        canvas.drawText(this.leftLabel, leftX, textY, this.paint);
        canvas.drawText(this.rightLabel, rightX, textY, this.paint);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP. Every other action is left
        // unconsumed.
        switch (event.getAction()) {
            case 0:
                // Regions are tried in order: left, right, center. The first hit claims the press.
                // In state 9 without canEdit the center cannot be pressed.
                if (this.playBtn != null && this.playBtn.onTouchDown(event)) {
                    return this.playBtn.onTouchDown(event);
                }
                if (this.editBtn != null && this.editBtn.onTouchDown(event)) {
                    return this.editBtn.onTouchDown(event);
                }
                if (this.state == 9 && !this.canEdit) return false;
                if (this.controlBtn != null && this.controlBtn.onTouchDown(event)) {
                    return this.controlBtn.onTouchDown(event);
                }
                return false;

            case 1:
                // TouchButton.onTouchUp is true only if both down and up landed in that region, so
                // dragging off a button cancels the tap.
                if (this.playBtn != null && this.playBtn.onTouchUp(event)) {
                    if (this.listener != null) {
                        // "调音" means playback-start, except in state 5 with a stage other than 2,
                        // where it starts seeking.
                        if ("调音".equals(this.leftLabel)) {
                            if (this.state == 5) {
                                if (this.recordStage != 2) {
                                    this.listener.onSeekStart();
                                } else {
                                    this.listener.onStartPlayback();
                                }
                            } else {
                                this.listener.onStartPlayback();
                            }
                        } else if ("重唱".equals(this.leftLabel) || "重录".equals(this.leftLabel)) {
                            if (this.listener != null) {
                                this.listener.onMute();
                            }
                        } else if ("退出".equals(this.leftLabel) && this.listener != null) {
                            this.listener.onRecordStop();
                        }
                    }
                    return true;
                }
                if (this.editBtn != null && this.editBtn.onTouchUp(event)) {
                    if (this.listener != null) {
                        // The right-label action is chosen from the text cached by updateBitmaps
                        // at the last setState or setRecordStage.
                        if ("调音".equals(this.rightLabel)) {
                            if (this.listener != null) {
                                if (this.state == 5) {
                                    this.listener.onSeekStart();
                                } else {
                                    this.listener.onStartPlayback();
                                }
                            }
                        } else if ("完成".equals(this.rightLabel)) {
                            if (this.listener != null) {
                                this.listener.onReset();
                            }
                        } else if ("分享".equals(this.rightLabel)) {
                            if (this.listener != null) {
                                this.listener.onRecordStart();
                            }
                        } else if ("保存".equals(this.rightLabel)) {
                            if (this.listener != null) {
                                // This save path matches the center button's save path, so both
                                // routes reach the same callbacks.
                                if (this.state == 5 && this.saveRequested) {
                                    this.listener.onVolumeChange();
                                } else {
                                    this.listener.onComplete();
                                }
                            }
                        } else if ("音量".equals(this.rightLabel)) {
                            if (this.listener != null) {
                                this.listener.onStartPlayback();
                            }
                        }
                    }
                    return true;
                }
                if (this.controlBtn != null && this.controlBtn.onTouchUp(event)) {
                    // canEdit gates the edit-related callbacks. In state 5 with stage 1 or 3, a
                    // save fires only when subState is 2; otherwise a toast is shown. Other states
                    // fall through to onUnmute.
                    if ((this.state == 9 || this.state == 2 || this.state == 4) && this.canEdit) {
                        this.listener.onPrepared();
                    } else if (this.state == 5 && this.canEdit) {
                        if (this.recordStage != 1 && this.recordStage != 3) {
                            if (this.listener != null) {
                                this.listener.onUnmute();
                            }
                        } else if (this.listener != null && this.subState == 2) {
                            if (this.state == 5 && this.saveRequested) {
                                this.listener.onVolumeChange();
                            } else {
                                this.listener.onComplete();
                            }
                        } else {
                            ToastDialogHelper.showWarningToast("已保存成功");
                        }
                    } else {
                        this.listener.onUnmute();
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Releases every bitmap this bar loaded, including the side icons, which can be null when the
     * current labels have none.
     */
    public void recycleBitmaps() {
        AppUtils.recycleBitmap(this.playBitmap);
        AppUtils.recycleBitmap(this.pauseRedBitmap);
        AppUtils.recycleBitmap(this.playWhiteBitmap);
        AppUtils.recycleBitmap(this.pauseWhiteBitmap);
        AppUtils.recycleBitmap(this.editRedBitmap);
        AppUtils.recycleBitmap(this.saveBitmap);
        AppUtils.recycleBitmap(this.pauseRecBitmap);
        AppUtils.recycleBitmap(this.againBitmap);
        AppUtils.recycleBitmap(this.shareBitmap);
    }

    /**
     * Changing the stage changes the labels, so the cached labels and icons are rebuilt
     * immediately.
     */
    public void setRecordStage(int stage) {
        this.recordStage = stage;
        updateBitmaps();
    }

    public void setState(int state) {
        this.state = state;
        // Only states 1, 8 and 2 let controlBtn paint itself. In every other state onDraw paints
        // the center icon, and pauseRecBitmap is resized to match the save icon.
        if (state == 1 || state == 8 || state == 2) {
            this.controlBtn.setHidden(false);
        } else {
            this.controlBtn.setHidden(true);
            this.pauseRecBitmap = Bitmap.createScaledBitmap(this.pauseRecBitmap,
                    this.saveSize, this.saveSize, true);
        }
        updateBitmaps();
    }

    /**
     * Stores the values only. The next onDraw shows them.
     */
    public void setProgress(int progress, int total) {
        this.progress = progress;
        this.total = total;
    }

    public int getPanelHeight() {
        return this.panelHeight;
    }

    public void setSaveRequested(boolean requested) {
        this.saveRequested = requested;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Gates the center button: edit callbacks in states 2, 4, 5 and 9, and the ability to press it
     * at all in state 9.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    public void setSubState(int subState) {
        this.subState = subState;
    }

    /**
     * Updates progress alone and keeps the last total.
     */
    public void setCurrentProgress(int progress) {
        this.progress = progress;
    }
}
