package com.draverio.outdoorchef.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws a short-sample waveform on a background AsyncTask. myAsync and surfaceHolder are static,
 * so each new instance or surface overwrites them.
 */
public class CDrawer extends SurfaceView implements SurfaceHolder.Callback
{

    public static MyAsync myAsync;
    public static SurfaceHolder surfaceHolder;
    private volatile boolean stopYourSelf;

    public CDrawer(Context context)
    {
        super(context);
    }

    /**
     * Only this constructor registers the surface callbacks. The one-argument constructor
     * therefore never starts a drawing task.
     */
    public CDrawer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);
        this.setFocusable(true);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The holder delivers surfaceCreated before surfaceChanged, so myAsync is already set
        // here.
        myAsync.setSurfaceSize(width, height);
    }

    /**
     * Starts a new drawing task for each surface. Its loop ends once surfaceDestroyed sets
     * stopYourSelf. It runs on the thread pool, as its loop would hold the serial executor that
     * every other AsyncTask of the app waits for.
     */
    public void surfaceCreated(SurfaceHolder holder)
    {
        stopYourSelf = false;
        myAsync = (MyAsync) new MyAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Waits for the loop to end, so no frame is drawn on the released surface and a new surface's
     * task does not share a loop that is still running.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        stopYourSelf = true;
        try
        {
            myAsync.get();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public class MyAsync extends AsyncTask<String, Void, String>
    {

        private Paint linePaint, backPaint;
        private SurfaceHolder sHolder;
        private int canvasHeight = 1;
        private Bitmap backgroundImage;
        private int iScaler = 1;
        private short[] buffer;


        // setup
        protected void onPreExecute()
        {

            sHolder = surfaceHolder;

            // line main
            linePaint = new Paint();
            linePaint.setStrokeWidth(2);
            linePaint.setAntiAlias(true);
            linePaint.setARGB(255, 255, 0, 0);

            // background
            backPaint = new Paint();
            backPaint.setAntiAlias(true);
            backPaint.setARGB(255, 151, 191, 12);

            // audio buffer;

            buffer = new short[512 * 4];

            // init backgroundImage
            backgroundImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        // do the drawing
        protected String doInBackground(String... params)
        {
            // Redraws continuously with no delay. A null canvas skips drawing, and the finally
            // block posts the canvas only if it was locked, even when doDraw throws.
            while (!stopYourSelf)
            {
                Canvas c = null;
                try
                {
                    c = sHolder.lockCanvas(null);
                    synchronized (sHolder)
                    {
                        if (c != null)
                            doDraw(c);
                    }
                } finally
                {
                    if (c != null)
                        sHolder.unlockCanvasAndPost(c);
                }
            }
            return null;
        }

        private void doDraw(Canvas canvas)
        {
            if (canvasHeight == 1)
                canvasHeight = canvas.getHeight();

            // update the canvas background
            canvas.drawPaint(backPaint);

            int baseLine = canvas.getHeight();
            int halfBaseLine = baseLine / 2;
            // Centres the window in the first half of the buffer. With 2048 samples and width 720
            // this gives (1024-720)/2 = 152. Widths of 1024 or more clamp to 1 so that startBuff -
            // 1 stays a valid index, and the line stops at the buffer's end on wider surfaces.
            int startBuff = (buffer.length / 2 - canvas.getWidth()) / 2;
            float curX = 0, curY = 0;
            int endP = canvas.getWidth();

            if (startBuff < 1)
                startBuff = 1;

            // With iScaler 1, ratio equals the canvas height: a sample of 16384 on an 800 px
            // canvas is drawn 20 px from the middle.
            int ratio = (canvas.getHeight() / iScaler);

            if (endP > 0)
            {
                for (int i = 0; i < endP - 1 && startBuff < buffer.length; startBuff++, i++)
                {
                    if (stopYourSelf)
                        return;

                    curX = i;
                    int buff1 = buffer[startBuff - 1] / ratio;
                    int buff2 = buffer[startBuff] / ratio;
                    // A sample above half height is pinned just past the middle. If the next
                    // sample is not also above, the rest of this frame is abandoned.
                    if (buff1 > halfBaseLine)
                    {
                        buff1 = halfBaseLine + 3;
                        if (buff2 > halfBaseLine)
                            buff2 = buff1;
                        else
                            return;
                    }
                    curY = buff1 + halfBaseLine;
                    int nowY = buff2 + halfBaseLine;

                    canvas.drawLine(curX, curY, curX + 1, nowY, linePaint);
                }
            }
            else
            {
                canvas.save();
            }

        }

        public void setBuffer(short[] buff)
        {
            synchronized (buffer)
            {
                buffer = buff;
            }
        }

        /**
         * Holds the same lock as the drawing loop, so a resize never interleaves with a frame.
         */
        private void setSurfaceSize(final int width, final int height)
        {
            synchronized (sHolder)
            {
                canvasHeight = height;
                backgroundImage = Bitmap.createScaledBitmap(backgroundImage, width, height, true);
            }
        }

    }

}
