/*
 * Draws a square 3 by 3 grid of prize cards with labels, handles taps on the center card, and runs
 * the spin animation that lights ring cells in turn before stopping on a chosen cell. Cards come
 * from luckConfigs in row-major order, with the center at index 4 acting as the draw button. A
 * down touch on the center, when unlocked and not yet drawn, calls the click listener. The host
 * then calls setLuckNum and startLottery, after which each onDraw lights the next ring cell and
 * schedules another frame 50 ms later until totalSteps is reached. After a 300 ms pause and a
 * further one-second timer the finish callback fires.
 */
package com.torraria.video.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.appbox.baseutils.Logger;
import com.lannevel.box.R;

import java.util.ArrayList;
import java.util.List;

public class LotteryDialogView extends View {

    /**
     * Fraction of the screen's shorter side the view takes; it is static, so the 0.9 set for 320
     * or 480 dpi screens applies to every later instance too.
     */
    private static float scaleFactor = 0.8f;

    private Context context;

    /**
     * Rebuilt by initResIds on each draw; index 4 is the only entry that changes.
     */
    private int[] cardResIds;  // 每个小卡对应的图片

    private boolean drawn;  // 是否已抽过奖，决定中间卡的图标
    /**
     * Set on the first accepted center tap and cleared only when the finish timer ends, so each
     * spin takes one click.
     */
    private boolean clickLocked;  // 是否禁止再次点击抽奖

    /**
     * drawCard reads the entry at each of the nine card indexes, so a non-empty list needs nine
     * entries; an empty list means no text is drawn.
     */
    private final List<LotteryInfoEntity> luckConfigs = new ArrayList<>();

    private Paint bgPaint;
    private Paint paint;
    private Rect textBounds = new Rect();

    private int cellWidth;

    private float innerTextSize;
    private float bottomTextSize;
    private int innerTextColor;
    private int bottomTextColor;
    private int innerText1Color;
    private int outerCircleWidth;
    private int outerCircleColor;
    private int innerCardBlank;

    /**
     * Set by startLottery; while it is true, or before any spin was set up, a center tap may reach
     * the listener.
     */
    private boolean started = false;  // 是否开始了抽奖
    /**
     * Ring steps taken so far; step % 8 picks the lit cell through isHighlighted.
     */
    private int animationStep;    // 高亮已前进的步数
    /**
     * Target step count set by startLottery; stepping stops when animationStep reaches it.
     */
    private int totalSteps;       // 总共小卡动画的执行次数
    /**
     * Ring offset of the result, added to three full rounds in startLottery.
     */
    private int luckNum;
    private boolean animating = false;  // 是否正在执行滚动动画
    /**
     * Stops further stepping between reaching the target and the finish task, which clears it
     * again.
     */
    private boolean loopFinished = false;  // 是否已转到抽奖结果的位置
    /**
     * Once true, onDraw stops calling the animation loop; resetLottery clears it.
     */
    private boolean animationFinished;  // 抽奖最终结果的动画是否完成
    private int loopRounds = 3;  // 循环几轮

    /**
     * Side length in pixels, from the screen size times scaleFactor, used by onMeasure for both
     * dimensions.
     */
    private int viewSize;
    private int viewWidth;
    private int viewHeight;

    /**
     * Told when the spin and both pauses are over; set through setOnLotteryFinishCallBack.
     */
    public LotteryFinishCallBack callBack;

    private ArrayList<Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>> cellBounds;   // 存储每个小卡的左右、上下边界
    private boolean cellsMeasured = false;  // 存储是否已经测量过小卡的大小，这里主要为了得到小卡的边界


    public LotteryDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // scaleFactor is updated before initView because viewSize is computed from it there.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        Logger.log("dev", ">>>densityDpi " + densityDpi);
        if (densityDpi == 480 || densityDpi == 320) {
            scaleFactor = 0.9f;
        }
        initView(context);
    }

    public LotteryDialogView(Context context) {
        this(context, null);
    }

    public LotteryDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        viewWidth = outMetrics.widthPixels;
        viewHeight = outMetrics.heightPixels;
        int size = viewWidth < viewHeight ? viewWidth : viewHeight;
        // A 1080 by 2340 screen at 0.8 gives viewSize 864.
        viewSize = (int) (size * scaleFactor);

        innerTextSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_size_2);
        bottomTextSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_bottom_size);
        outerCircleWidth = (int) context.getResources().getDimension(R.dimen.lotteryview_outer_circle_width_2);
        innerCardBlank = (int) context.getResources().getDimension(R.dimen.lotteryview_inner_card_blank_2);
        // Three cells share what is left after padding, two outer borders and four gaps: with
        // viewSize 864, no padding, a 20 px border and 12 px gaps, (864 - 40 - 48) / 3 = 258.
        cellWidth = (viewSize - getPaddingLeft() - getPaddingRight() - outerCircleWidth * 2 - innerCardBlank * 4) / 3;

        innerTextColor = context.getResources().getColor(R.color.inner_card_text_color);
        bottomTextColor = context.getResources().getColor(R.color.bottom_view_item_on);
        innerText1Color = context.getResources().getColor(R.color.inner_card_text1_color);
        outerCircleColor = context.getResources().getColor(R.color.outer_circle_bg_color);

        bgPaint = new Paint();
        bgPaint.setColor(outerCircleColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(outerCircleWidth);
        bgPaint.setStyle(Paint.Style.FILL);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Filled during the first draw, one entry per card in index order.
        cellBounds = new ArrayList<Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>>();
    }

    /**
     * Rebuilt on every draw so that a setDraw change shows on the next frame. Only the center card
     * differs: it shows lucky_no_draw once drawn is true, and lucky_draw before that.
     */
    private void initResIds() {
        Log.d("LotteryView", "initResId: " + isDrawn());
        if (isDrawn()) {
            this.cardResIds = new int[]{
                    R.drawable.luck_bg, R.drawable.luck_bg, R.drawable.luck_bg,
                    R.drawable.luck_bg, R.drawable.lucky_no_draw, R.drawable.luck_bg,
                    R.drawable.luck_bg, R.drawable.luck_bg, R.drawable.luck_bg};
        } else {
            this.cardResIds = new int[]{
                    R.drawable.luck_bg, R.drawable.luck_bg, R.drawable.luck_bg,
                    R.drawable.luck_bg, R.drawable.lucky_draw, R.drawable.luck_bg,
                    R.drawable.luck_bg, R.drawable.luck_bg, R.drawable.luck_bg};
        }
    }

    /**
     * A null or empty list keeps the current labels; nothing is invalidated here, so new labels
     * show on the next redraw.
     */
    public void setLuckConfs(List<LotteryInfoEntity> entities) {
        if (entities != null && entities.size() > 0) {
            this.luckConfigs.clear(); // clear 之前的待显示的卡片信息
            this.luckConfigs.addAll(entities);
        }
    }

    /**
     * Null removes the listener, so a center tap then only locks further clicks.
     */
    public void setOnLuckyClickListener(OnLuckyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private OnLuckyClickListener clickListener;

    public interface OnLuckyClickListener {
        void onClick(boolean didGo);
    }

    /**
     * Both measure specs are ignored, so the parent cannot resize the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //强制width=height
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initResIds();
        drawAllCards(canvas);
        // Each spin frame is produced here: the loop advances one step and schedules the next
        // redraw, so stepping happens only as frames are drawn.
        if (!animationFinished) {
            loopInnerRoundCardAnimation(); // 执行循环动画
        }
    }

    /**********************这里开始绘制布局*************************/
    /**
     * 画所有的9个卡片， 从上到下，从左到右依次排序
     */
    private void drawAllCards(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            int left = 0;
            int top = 0;
            int indexX = 0;
            int indexY = 0;
            // Positions are computed inside drawCard, so the zeros passed here only seed its
            // locals.
            drawCard(canvas, left, top, indexX, indexY, i);
        }
        // Set after the first pass so cellBounds gets exactly one entry per card and later frames
        // leave it alone.
        cellsMeasured = true;
    }

    /**
     * 画单个小卡
     */
    private void drawCard(Canvas canvas, int left, int top, int indexX, int indexY, int index) {
        int includeLeft;
        int includeTop;
        boolean isHighlight = isHighlighted(index);
        int columnIndex = index % 3;
        int columnIndex1Based = columnIndex + 1;
        Bitmap iconBmp = null;
        Bitmap highlightBmp = null;
        int iconBmpWidth = 0;
        int iconBmpHeight = 0;
        if (cardResIds != null && cardResIds[index] != 0) {
            // While spinning, the lit cell swaps its card for lucky_select enlarged by 50 px;
            // target height also comes from the width, so a 200 px image becomes 250 by 250 and is
            // drawn 25 px up and left, overhanging its slot by 25 px all round.
            if (animating && isHighlight) {
                iconBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.lucky_select);
                int targetWidth = 50 + iconBmp.getWidth();
                int targetHeight = 50 + iconBmp.getWidth();
                highlightBmp = scaleBitmap(iconBmp, targetWidth, targetHeight);
            } else {
                iconBmp = BitmapFactory.decodeResource(context.getResources(), cardResIds[index]);
                // The center card is shrunk by 10 px and, below, pushed 30 px right and 28 px
                // down.
                if (index == 4) {
                    int targetWidth = iconBmp.getWidth() - 10;
                    int targetHeight = iconBmp.getWidth() - 10;
                    iconBmp = scaleBitmap(iconBmp, targetWidth, targetHeight);
                }
            }
            // 绘制小卡边框背景 ---------------------------------------------
            iconBmpWidth = iconBmp.getWidth();
            iconBmpHeight = iconBmp.getHeight();
            // Each slot's position comes from the drawn bitmap's width, so cards are taken as
            // square: for index 5 (column 2, row 1) with a 250 px card, a 20 px border and 12 px
            // gaps, left = 20 + 500 + 36 = 556 and top = 20 + 250 + 24 = 294.
            left = outerCircleWidth + iconBmp.getWidth() * columnIndex + innerCardBlank * columnIndex1Based + getPaddingLeft();
            top = outerCircleWidth + iconBmp.getWidth() * (index / 3) + innerCardBlank * ((index / 3) + 1) + getPaddingTop();

            int right = left + iconBmp.getWidth();
            int bottom = top + iconBmp.getWidth();
            includeLeft = left;
            includeTop = top;
            if (!(animating && isHighlight) && index == 4) {
                includeLeft = left + 30;
                includeTop = top + 28;
            }

            // Bounds are the unshifted slot, recorded before the center or highlight offsets are
            // applied.
            if (!cellsMeasured) {
                cellBounds.add(new Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>(new Pair<Integer, Integer>(left, right), new Pair<Integer, Integer>(top, bottom)));
            }
            if (animating && isHighlight) {
                includeLeft -= 25;
                includeTop -= 25;
                canvas.drawBitmap(highlightBmp, includeLeft, includeTop, paint);
            } else {
                canvas.drawBitmap(iconBmp, includeLeft, includeTop, paint);
            }
        }
        if (luckConfigs.size() > 0) {
            // 绘制小卡内部区域文本 --------------------------
            if (index != 4) {
                // Top and bottom middle cards use the alternate colour and the inner text size for
                // both lines.
                if (index == 1 || index == 7) {
                    paint.setColor(innerText1Color);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(innerTextSize);
                    int textWidth = measureTextWidth(luckConfigs.get(index).getMsg2(), paint);
                    // Text is centred on the card: a 250 px card and 90 px text start 80 px in.
                    // Baselines sit a third down plus 28 or 18 px for msg2, and half down plus 40
                    // or 50 px for msg1.
                    includeLeft = left + (iconBmpWidth - textWidth) / 2;
                    includeTop = top + iconBmpHeight / 3 + 28;
                    canvas.drawText(luckConfigs.get(index).getMsg2(), includeLeft, includeTop, paint);
                } else {
                    paint.setColor(innerTextColor);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(innerTextSize);
                    int textWidth = measureTextWidth(luckConfigs.get(index).getMsg2(), paint);
                    includeLeft = left + (iconBmpWidth - textWidth) / 2;
                    includeTop = top + iconBmpHeight / 3 + 18;
                    canvas.drawText(luckConfigs.get(index).getMsg2(), includeLeft, includeTop, paint);
                }
            }


            // 绘制小卡底部区域文本 --------------------------
            if (index == 1 || index == 7) {
                paint.setColor(innerText1Color);
                paint.setFakeBoldText(true);
                paint.setTextSize(innerTextSize);
                int textWidth = measureTextWidth(luckConfigs.get(index).getMsg1(), paint);
                includeLeft = left + (iconBmpWidth - textWidth) / 2;
                includeTop = top + iconBmpHeight / 2 + 40;
                canvas.drawText(luckConfigs.get(index).getMsg1(), includeLeft, includeTop, paint);
            } else {
                paint.setColor(bottomTextColor);
                paint.setFakeBoldText(true);
                paint.setTextSize(bottomTextSize);
                int textWidth = measureTextWidth(luckConfigs.get(index).getMsg1(), paint);
                includeLeft = left + (iconBmpWidth - textWidth) / 2;
                includeTop = top + iconBmpHeight / 2 + 50;
                canvas.drawText(luckConfigs.get(index).getMsg1(), includeLeft, includeTop, paint);
            }
        }
    }

    /**
     * Scales each axis separately to the target size, so 200 to 250 gives a factor of 1.25; the
     * result is filtered.
     */
    public Bitmap scaleBitmap(Bitmap origin, double targetWidth, double targetHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = (float) targetWidth / width;
        float scaleHeight = (float) targetHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * 判断当前小卡是否需要高亮显示，高亮位置由 animationStep % 8 决定
     */
    private boolean isHighlighted(int position) {
        // Steps 0 to 7 walk the ring clockwise from the top left: cells 0, 1, 2, 5, 8, 7, 6, 3.
        // The center card 4 is never lit.
        int step = animationStep % 8;
        boolean result = (step == 0 && position == 0)
                || (step == 1 && position == 1)
                || (step == 2 && position == 2)
                || (step == 6 && position == 6)
                || (step == 3 && position == 5)
                || (step == 4 && position == 8)
                || (step == 5 && position == 7)
                || (step == 7 && position == 3);
        return result;
    }

    /**
     * 循环抽奖动画
     * 每隔一段时间，invalidate自己，并高亮不同的小卡
     */
    private void loopInnerRoundCardAnimation() {
        // Stepping happens only while a spin runs and before the target is reached.
        if (!animating || loopFinished) {
            return;
        }
        //还未转到指定位置，则invalidate自己
        if (animationStep != totalSteps) {
            Log.d("LotteryView", "loopInnerRoundCardAnimation: mInvalidateInnerCardCount" + animationStep);
            Log.d("LotteryView", "loopInnerRoundCardAnimation: mLotteryInvalidateTimes" + totalSteps);
            // One step every 50 ms plus draw time, so 28 steps spin for about 1.4 s.
            animationStep++;
            postInvalidateDelayed(50);
        }
        // 已转到抽奖结果的位置
        else {
            // loopFinished stops further stepping, while one more frame keeps the result cell lit
            // because animationStep still equals totalSteps.
            loopFinished = true;
            postInvalidate();
            // 停顿 0.3 秒后结束动画
            postDelayed(new FinishAnimationTask(totalSteps), 300);
        }
    }

    /**
     * 得到中间显示的抽奖按钮， false 未抽奖 ，true 抽过奖的不可用
     */
    public boolean isDrawn() {
        return drawn;
    }

    /**
     * Takes effect on the next draw; it does not invalidate.
     */
    public void setDraw(boolean draw) {
        this.drawn = draw;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 销毁view的动画
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops stepping when the view leaves the window; drawn, clickLocked and animationFinished
        // keep their values.
        animating = false;
        animationStep = 0;
        started = false;
    }

    /**
     * 是否点击中间抽奖按钮
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        Log.d("LotteryView", "onTouchEvent: action" + action);
        if (action == MotionEvent.ACTION_DOWN) {
            // Before the first draw cellBounds is empty and the index is 0, so no tap counts until
            // the grid has been drawn once.
            int cellIndex = getCellIndexAt(x, y);
            if (cellIndex == 4) {
                // clickLocked is set even when the listener is not called, and only the finish
                // timer clears it.
                if (!clickLocked && !isDrawn()) {
                    clickLocked = true;
                    // The listener runs before any spin was set up (totalSteps 0) or while started
                    // is true; after resetLottery with a non-zero totalSteps, started is false, so
                    // taps are ignored.
                    if (started || totalSteps == 0) {
                        if (clickListener != null) {
                            clickListener.onClick(true);
                        }
                    }
                }
                Log.d("LotteryView", "onTouchEvent: " + totalSteps);
                Log.d("LotteryView", "onTouchEvent:getmLuckNum " + getLuckNum());
            }
        }
        // Every touch is consumed, so parent views never receive it.
        return true;
    }

    public void startLottery() {
        // setLuckNum must be called first. The count is three full rounds of eight steps plus the
        // result offset: luckNum 4 gives 28 steps, and 28 % 8 = 4 lights cell 8.
        this.totalSteps = (loopRounds * 8) + getLuckNum();
        // started and animating enable stepping in the draw loop; invalidate draws the first
        // frame.
        started = true;
        animating = true;
        invalidate();
    }

    /**
     * Clears spin state so the next draw shows no highlight; drawn, clickLocked, totalSteps and
     * luckNum keep their values.
     */
    public void resetLottery() {
        this.animating = false;
        this.animationStep = 0;
        this.started = false;
        this.animationFinished = false;
        invalidate();
    }

    /**
     * 判断是点中了哪一个小卡  每一个小卡都是正方形
     */
    private int getCellIndexAt(int x, int y) {
        // Bounds are strict, so a tap on a card's edge pixel misses it. No match returns 0, the
        // top left card, which onTouchEvent ignores since it acts only on 4.
        if (cellBounds != null) {
            int i = 0;
            for (Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> cell : cellBounds) {
                if (x > cell.first.first && x < (cell.first.second) && y > cell.second.first && y < (cell.second.second)) {
                    return i;
                }
                i++;
            }
        }
        return 0;
    }

    /**
     * Width of the ink bounds rather than the advance, measured into one reused Rect.
     */
    private int measureTextWidth(String text, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.width();
    }

    /**
     * Runs 300 ms after the last step: it resets the step count and loopFinished, then waits one
     * more second on a timer before marking the animation finished, unlocking clicks and calling
     * the finish callback.
     */
    private class FinishAnimationTask implements Runnable {

        int stopStep;

        public FinishAnimationTask(int stopStep) {
            this.stopStep = stopStep;
        }

        @Override
        public void run() {
            animationStep = 0;
            loopFinished = false;
            CountDownTimer timer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long ms) {

                }

                @Override
                public void onFinish() {
                    if (!animationFinished) {
                        animationFinished = true;
                        clickLocked = false;
                    }
                    // The callback runs even when animationFinished was already true.
                    if (callBack != null) {
                        callBack.onLotteryFinish();
                    }
                }
            };
            timer.start();
        }
    }

    public int getLuckNum() {
        return luckNum;
    }

    public void setLuckNum(int num) {
        this.luckNum = num;
    }

    public void setOnLotteryFinishCallBack(LotteryFinishCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 奖励动画执行完毕的回调
     */
    public interface LotteryFinishCallBack {
        void onLotteryFinish();
    }

}
