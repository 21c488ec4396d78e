/*
 * Shows a bitmap scaled to fit the surface and lets the user drag the four corners of a crop
 * quadrilateral over it. surfaceChanged lays the corners out at fixed dip insets inside the image
 * rectangle from getDrawingRect, and repaint draws the image, a tinted overlay outside the
 * quadrilateral and the outline with corner circles. onTouch picks a corner on ACTION_DOWN with
 * getCornerArea, which also stores the finger-to-corner offset in touchCornerDiff. On each
 * ACTION_MOVE, getTouchPosition applies that offset, clamps the point and repaints.
 * getRelativeSelectionArea returns the corners relative to the image's top-left.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * 切り抜き範囲選択用のサーフェイスクラス
 */
public class PictureEditSurface extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    private static final float SELECTOR_LINE_DIP = 2.0f;    // 切り抜き範囲の選択用ラインの幅
    private static final float CORNER_POINT_DIP = 25.0f;   // 切り抜き点とみなす範囲の半径
    private static final int TOUCHPOS_LEFTTOP = 0;          // 切り抜き点がタッチされた（左上）
    private static final int TOUCHPOS_RIGHTTOP = 1;         // 切り抜き点がタッチされた（右上）
    private static final int TOUCHPOS_RIGHTBOTTOM = 2;      // 切り抜き点がタッチされた（右下）
    private static final int TOUCHPOS_LEFTBOTTOM = 3;       // 切り抜き点がタッチされた（左下）
    private static final int TOUCHPOS_NONE = -1;          // 切り抜き点がタッチされていない

    /**
     * 切り抜き範囲のデフォルト値（相対座標）<br>
     * 左上、右上、右下、左下 の順
     */
    private static final PointF[] DEFAULT_SELECTION_AREA_DIP = {
        new PointF(10.0f, 10.0f),
        new PointF(-10.0f, 10.0f),
        new PointF(-10.0f, -10.0f),
        new PointF(10.0f, -10.0f)
    };
    /**
     * 切り抜き範囲外の背景色
     */
    private static final int COLOR_NOT_SELECTION_AREA = Color.argb(0x70, 0x01, 0x70, 0xe7);
    private static final int COLOR_SELECTOR_LINE = Color.argb(0xff, 0x00, 0x3b, 0x74);
    private static final int COLOR_SELECTOR_LINE_SELECT = Color.argb(0xff, 0xfe, 0x90, 0x10);
    /**
     * Corners in surface pixels, in the order left-top, right-top, right-bottom, left-bottom; the
     * TOUCHPOS_* constants index this array, and every entry is null until the first
     * surfaceChanged.
     */
    private Point[] selectionArea = new Point[DEFAULT_SELECTION_AREA_DIP.length];
    private Bitmap baseBitmap;
    /**
     * One radius serves as the corner hit distance, the drawn circle radius and the minimum gap
     * getTouchPosition keeps between a dragged corner and its neighbours.
     */
    private int cornerPointPixel;
    private int selectorLinePixel;
    /**
     * タッチ対象として選択されている角（座標配列のインデックス）
     */
    private int touchCornerPos = TOUCHPOS_NONE;
    /**
     * Written by getCornerArea and read by getTouchPosition, so during a drag it holds the grabbed
     * corner's offset from the finger at ACTION_DOWN.
     */
    private Point touchCornerDiff = new Point();

    /**
     * コンストラクタ<br>
     * タッチイベント、サーフェイスの検知用のイベント登録を一括して行う。
     * 
     * @param context コンテキスト
     * @param baseBitmap ベースとなるビットマップ
     */
    public PictureEditSurface(Context context, Bitmap baseBitmap) {
        super(context);
        this.baseBitmap = baseBitmap;
        cornerPointPixel = DisplayManager.dipToPixel(getContext(), CORNER_POINT_DIP);
        selectorLinePixel = DisplayManager.dipToPixel(getContext(), SELECTOR_LINE_DIP);
        // The view is its own touch listener and surface callback, so touches and size changes
        // arrive at the methods below.
        this.setOnTouchListener(this);
        getHolder().addCallback(this);
    }

    /**
     * ベースとなるビットマップを設定する
     * 
     * @param bmp ビットマップ
     */
    public void setBaseBitmap(Bitmap bmp) {
        baseBitmap = bmp;
    }

    /* (非 Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // Do nothing .
    }

    /* (非 Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Every size change puts the corners back at their defaults, so any user adjustment is
        // lost.
        Rect rc = getDrawingRect();
        // サーフェイスのサイズが変更されたので、切り抜き範囲を更新する
        for (int i = 0; i < DEFAULT_SELECTION_AREA_DIP.length; i ++) {
            // The sign of each default offset selects the edge it is measured from: positive from
            // left/top, negative from right/bottom. For example, 10 dip at a density of 2 gives 20
            // px, so x = rc.left + 20; -10 dip gives x = rc.right - 20.
            int x = DisplayManager.dipToPixel(getContext(), DEFAULT_SELECTION_AREA_DIP[i].x);
            if (x < 0) {
                x = x + rc.right;
            } else {
                x = x + rc.left;
            }
            int y = DisplayManager.dipToPixel(getContext(), DEFAULT_SELECTION_AREA_DIP[i].y);
            if (y < 0) {
                y = y + rc.bottom;
            } else {
                y = y + rc.top;
            }
            selectionArea[i] = new Point(x, y);
        }
        // Drawing here, not in surfaceCreated, means the first frame already uses the final size
        // and corners.
        repaint();
    }

    /* (非 Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Do nothing .
    }

    /**
     * 現在のサーフェイスの状態を画面全体に再描画する
     */
    public void repaint() {
        // getDrawingRect divides by the bitmap's size, so nothing is drawn without a bitmap.
        if (baseBitmap == null) {
            EScrapLog.e("PictureEditSurface bitmap is null.");
            return ;
        }

        // 描画領域の確保（Canvasの初期化）
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas can return null when the surface isn't ready; the frame is then skipped
        // silently.
        if (canvas != null) {
            Rect drawRect = getDrawingRect();
            // イメージの描画
            drawBaseBitmap(canvas, drawRect);
            // 選択範囲外の描画
            drawNotSelectionArea(canvas, drawRect);
            // 選択範囲の描画
            drawSelectionArea(canvas, drawRect);
     
            // 描画の実行
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * ビットマップ画像を指定ビットマップ範囲内に描画する。<br>
     * 画像の縦横比は維持するため、サーフェイスのサイズによっては画像の一部に余白が含まれる。
     * @param canvas 描画キャンバス
     * @param drawRect 描画範囲
     */
    private void drawBaseBitmap(Canvas canvas, Rect drawRect) {
        // クリップ領域をリセットして、全キャンバスを対象にする
        canvas.clipRect(drawRect, Region.Op.REPLACE);

        // The whole source bitmap is stretched into drawRect, which getDrawingRect already gave
        // the bitmap's aspect ratio.
        Rect rc = getBitmapRect(baseBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(baseBitmap, rc, drawRect, paint);
    }

    /**
     * 選択範囲外を薄色で塗る
     * 
     * @param canvas 描画キャンバス
     * @param drawRect 描画範囲
     */
    private void drawNotSelectionArea(Canvas canvas, Rect drawRect) {
        Path selectionAreaPath = new Path();
        {
            // On a new path setLastPoint sets the starting point; clipPath fills the open outline
            // as if closed back to corner 0.
            selectionAreaPath.setLastPoint(selectionArea[0].x, selectionArea[0].y);
            for (int i = 1; i < selectionArea.length; i ++) {
                selectionAreaPath.lineTo(selectionArea[i].x, selectionArea[i].y);
            }
        }
        // Corner circles are removed from the overlay too, so the image stays visible under each
        // handle.
        Path selectionCornerPath = new Path();
        {
            for (int i = 0; i < selectionArea.length; i ++) {
                selectionCornerPath.addCircle(
                        selectionArea[i].x, selectionArea[i].y, cornerPointPixel, Path.Direction.CW);
            }
        }

        // 選択範囲を描画対象から外す
        canvas.clipRect(drawRect, Region.Op.REPLACE);
        // Clip is reset to the image rectangle first because drawBaseBitmap left its own clip; the
        // tint then covers only the image area outside the quadrilateral and circles.
        canvas.clipPath(selectionAreaPath, Region.Op.DIFFERENCE);
        canvas.clipPath(selectionCornerPath, Region.Op.DIFFERENCE);

        // 選択範囲外の描画
        canvas.drawColor(COLOR_NOT_SELECTION_AREA);
    }

    /**
     * 選択範囲線を描画する
     * @param canvas 描画キャンバス
     * @param drawRect 描画範囲
     */
    private void drawSelectionArea(Canvas canvas, Rect drawRect) {
        // クリップ領域をリセットして、全キャンバスを対象にする
        canvas.clipRect(drawRect, Region.Op.REPLACE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(selectorLinePixel);
        // The outline turns to the highlight colour for as long as a corner is held.
        if (touchCornerPos == TOUCHPOS_NONE) {
            paint.setColor(COLOR_SELECTOR_LINE);
        } else {
            paint.setColor(COLOR_SELECTOR_LINE_SELECT);
        }
        float bx = selectionArea[0].x;
        float by = selectionArea[0].y;
        for (int i = 1; i < selectionArea.length; i ++) {
            canvas.drawLine(bx, by, selectionArea[i].x, selectionArea[i].y, paint);
            bx = selectionArea[i].x;
            by = selectionArea[i].y;
        }
        // Closing segment from the last corner back to corner 0.
        canvas.drawLine(bx, by, selectionArea[0].x, selectionArea[0].y, paint);
        for (int i = 0; i < selectionArea.length; i ++) {
            canvas.drawCircle(
                    selectionArea[i].x, selectionArea[i].y, cornerPointPixel, paint);
        }
    }

    /**
     * ビットマップの利用矩形を取得する
     * @param bmp ビットマップ
     * @return ビットマップの利用矩形
     */
    private Rect getBitmapRect(Bitmap bmp) {
        return new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
    }

    /**
     * ビットマップイメージの描画領域を取得する<br>
     * サーフェイスサイズとビットマップサイズの相対比率から縦横の最大サイズを取得する。
     * @return ビットマップイメージの描画領域
     */
    private Rect getDrawingRect() {
        // Scale factors that would make the bitmap fill the width (bw) or the height (bh); the
        // smaller one wins so the whole image fits.
        float bw = (float) getWidth() / baseBitmap.getWidth();
        float bh = (float) getHeight() / baseBitmap.getHeight();
        int drawWidth, drawHeight;
        // Example: a 1080x1920 surface and a 2000x1000 bitmap give bw 0.54 and bh 1.92, so the
        // image becomes 1080x540.
        if (bw < bh) {
            // 横幅に合わせる
            drawWidth = getWidth();
            drawHeight = (int) (baseBitmap.getHeight() * bw);
        } else {
            // 縦幅に合わせる
            drawWidth = (int) (baseBitmap.getWidth() * bh);
            drawHeight = getHeight();
        }
        // Centring splits the spare space; in the example y = (1920 - 540) / 2 = 690, giving
        // Rect(0, 690, 1080, 1230).
        int x = (getWidth() - drawWidth) / 2;
        int y = (getHeight() - drawHeight) / 2;
        return new Rect(x, y, x + drawWidth, y + drawHeight);
    }

    /**
     * 描画しているイメージの幅を取得しピクセルで返す
     * 
     * @return 幅（ピクセル）
     */
    public int getDrawingWidth() {
        Rect rc = getDrawingRect();
        return rc.right - rc.left;
    }

    /**
     * 描画しているイメージの高さを取得しピクセルで返す
     *
     * @return 高さ（ピクセル）
     */
    public int getDrawingHeight() {
        Rect rc = getDrawingRect();
        return rc.bottom - rc.top;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true only for ACTION_DOWN; claiming the down event is what makes the later MOVE
        // and UP events of the gesture reach this listener.
        boolean result = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // キー押下判定
            {
                // A touch away from every corner leaves touchCornerPos unchanged and only returns
                // true.
                int pushPos = getCornerArea(event.getX(), event.getY());
                if (pushPos >= 0) {
                    touchCornerPos = pushPos;
                    repaint();
                }
                result = true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        // Cancel is handled like release, so the highlight never stays on after an interrupted
        // gesture.
        case MotionEvent.ACTION_UP:
            if (touchCornerPos != TOUCHPOS_NONE) {
                touchCornerPos = TOUCHPOS_NONE;
                repaint();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchCornerPos != TOUCHPOS_NONE) {
                // Coordinates are truncated to int before getTouchPosition adds the stored offset.
                Point pt = getTouchPosition((int) event.getX(), (int) event.getY());
                selectionArea[touchCornerPos].x = pt.x;
                selectionArea[touchCornerPos].y = pt.y;
                
                repaint();
            }
            break;
        }
        return result;
    }

    /**
     * タッチ座標から、選択範囲のキーを取得する
     * @param touchPosX タッチX座標
     * @param touchPosY タッチY座標
     * @return >=0:範囲キー, <0:選択範囲なし
     */
    private int getCornerArea(float touchPosX, float touchPosY) {
        for (int ret = 0; ret < selectionArea.length; ret ++) {
            // Stored as corner minus touch so getTouchPosition can add it to later touch points
            // and keep the corner's offset from the finger.
            touchCornerDiff.x = selectionArea[ret].x - (int) touchPosX;
            touchCornerDiff.y = selectionArea[ret].y - (int) touchPosY;
            // Manhattan distance: a touch counts when |dx| + |dy| <= cornerPointPixel, a diamond
            // rather than the drawn circle. Corners are tested in array order and the first match
            // wins.
            int dist = Math.abs(touchCornerDiff.x) + Math.abs(touchCornerDiff.y);
            if (dist <= cornerPointPixel) {
                return ret;
            }
        }
        return -1;
    }

    /**
     * タッチによる変化点の位置を取得する。<br>
     * 切り抜き範囲は制約があり、一定の条件を満たす必要があるため、
     * それを満たさない場合は補正する。
     * 
     * @param x タッチX座標
     * @param y タッチY座標
     * @return 切り抜き範囲の変化点の位置
     */
    private Point getTouchPosition(int x, int y) {
        Point ret = new Point();

        // Adding the grab offset stops the corner jumping under the finger when the drag starts.
        ret.x = touchCornerDiff.x + x;
        ret.y = touchCornerDiff.y + y;

        // The clamp keeps every corner inside the visible image, which getRelativeSelectionArea
        // relies on.
        Rect rc = getDrawingRect();
        
        // 描画範囲の外に出ないよう補正する
        if (ret.x < rc.left) {
            ret.x = rc.left;
        } else if (ret.x > rc.right) {
            ret.x = rc.right;
        }
        if (ret.y < rc.top) {
            ret.y = rc.top;
        } else if (ret.y > rc.bottom) {
            ret.y = rc.bottom;
        }

        // 選択している部分が切り替わらないように補正する
        switch (touchCornerPos) {
        // Each corner only gets limits against its two neighbours: for example, left-top can't
        // pass right-top's x minus the radius, so with right-top at x 500 and a radius of 50 its x
        // stops at 450.
        case TOUCHPOS_LEFTTOP:
            if (ret.x > selectionArea[TOUCHPOS_RIGHTTOP].x - cornerPointPixel) {
                ret.x = selectionArea[TOUCHPOS_RIGHTTOP].x - cornerPointPixel;
            }
            if (ret.y > selectionArea[TOUCHPOS_LEFTBOTTOM].y - cornerPointPixel) {
                ret.y = selectionArea[TOUCHPOS_LEFTBOTTOM].y - cornerPointPixel;
            }
            break;
        case TOUCHPOS_RIGHTTOP:
            if (ret.x < selectionArea[TOUCHPOS_LEFTTOP].x + cornerPointPixel) {
                ret.x = selectionArea[TOUCHPOS_LEFTTOP].x + cornerPointPixel;
            }
            if (ret.y > selectionArea[TOUCHPOS_RIGHTBOTTOM].y - cornerPointPixel) {
                ret.y = selectionArea[TOUCHPOS_RIGHTBOTTOM].y - cornerPointPixel;
            }
            break;
        case TOUCHPOS_RIGHTBOTTOM:
            if (ret.x < selectionArea[TOUCHPOS_LEFTBOTTOM].x + cornerPointPixel) {
                ret.x = selectionArea[TOUCHPOS_LEFTBOTTOM].x + cornerPointPixel;
            }
            if (ret.y < selectionArea[TOUCHPOS_RIGHTTOP].y + cornerPointPixel) {
                ret.y = selectionArea[TOUCHPOS_RIGHTTOP].y + cornerPointPixel;
            }
            break;
        case TOUCHPOS_LEFTBOTTOM:
            if (ret.x > selectionArea[TOUCHPOS_RIGHTBOTTOM].x - cornerPointPixel) {
                ret.x = selectionArea[TOUCHPOS_RIGHTBOTTOM].x - cornerPointPixel;
            }
            if (ret.y < selectionArea[TOUCHPOS_LEFTTOP].y + cornerPointPixel) {
                ret.y = selectionArea[TOUCHPOS_LEFTTOP].y + cornerPointPixel;
            }
            break;
        // Reached only when no corner is held; onTouch calls this method only when one is.
        default:
            ret.x = 0;
            ret.y = 0;
            break;
        }
        return ret;
    }
    
    /**
     * 選択された範囲を、表示領域の0,0を原点にして取得する。
     * 
     * @return 相対座標になった領域
     */
    public Point[] getRelativeSelectionArea() {
        // The padding equals the image rectangle's left/top offset, so results are in surface
        // pixels from the displayed image's top-left, not bitmap pixels.
        int xPadding = (getWidth() - getDrawingWidth()) / 2;
        int yPadding = (getHeight() - getDrawingHeight()) / 2;
        // clone copies only the array, so each element is replaced with a new Point before the
        // coordinates are shifted.
        Point[] retvals = selectionArea.clone();
        // 選択範囲そのものを書き換えないよう、新しい座標を作る
        for (int i = 0; i < retvals.length; i ++) {
            retvals[i] = new Point(retvals[i].x - xPadding, retvals[i].y - yPadding);
        }
        return retvals;
    }
}
