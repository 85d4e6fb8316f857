/*
 * Builds shareable images from a run thumbnail by drawing it onto new bitmaps with the ic_mark
 * logo in the top-left corner. The constructor shrinks an oversized thumbnail once, and every
 * drawing method then reads that shared thumbnail. drawStartTime keeps the thumbnail's width and
 * adds a centred start-time line. createCardBitmap and createCardBitmapFromResource scale and
 * centre-crop the thumbnail to a square whose side is the display width, then either lay out
 * distance, duration and pace text or overlay a full-size watermark from watermarkIds. Both card
 * methods overwrite screenWidth and screenHeight with the display size, so a later drawStartTime
 * call uses the display height as its canvas height.
 */
package com.alrevo.run.social.share

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.WindowManager
import com.alrevo.run.R

typealias WaterMark = WatermarkBuilder
/**
 * hight is read only when the thumbnail is shrunk, where it is divided by the same factor and
 * stored in screenHeight; otherwise screenHeight stays 0 until a card method runs.
 */
class WatermarkBuilder(contex: Context, thumbBmp: Bitmap,hight:Int = 0 ) {

    /**
     * Assigned only by the two card methods, so reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cardDrawable: BitmapDrawable
    private val context: Context

    /**
     * 2 MiB (2,097,152 bytes), compared with Bitmap.byteCount.
     */
    private val maxByteCount = 2 * 1024 * 1024
    private var distance: String? = null
    private var speed: String? = null
    private var time: String? = null
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    private val leftLabel = "运动里程"
    private val middleLabel = "时长"
    private val rightLabel = "配速"

    private  var thumbnail:Bitmap
    init {
        context = contex
        thumbnail = thumbBmp
        // Shrink thumbnails larger than maxByteCount, keeping the aspect ratio
        if(thumbBmp.byteCount>maxByteCount){
            // Dividing both sides by the square root of the byte ratio divides the byte count by
            // the ratio: 2048x1024 ARGB_8888 is 8,388,608 bytes, ratio 4, s = 2, giving 1024x512
            // at 2 MiB.
            val s = Math.sqrt(1.0*thumbBmp.byteCount/maxByteCount)
            val bitmap = Bitmap.createScaledBitmap(thumbBmp,(thumbBmp.width / s).toInt(), (thumbBmp.height / s).toInt(),true)
            thumbnail = bitmap
            screenHeight=  (hight/s).toInt()
        }


    }


    fun drawStartTime(startTime:String):Bitmap{
        val bitmapWidth = thumbnail.width
        // A non-zero screenHeight makes the canvas taller or shorter than the thumbnail, and the
        // white fill shows below it when taller.
        val bitmapHeight = if(screenHeight>0)screenHeight else thumbnail.height
        val bigBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888)
        val bigCanvas = Canvas(bigBitmap)
        bigCanvas.drawColor(Color.WHITE)
        bigCanvas.drawBitmap(thumbnail, 0f, 0f, null)

//        绘制水印
        val drawable = context.resources.getDrawable(R.drawable.ic_mark)!!
        // The logo is drawn at 70% of its intrinsic size, offset 40 px from the top-left corner.
        drawable.setBounds(20 * 2, 20 * 2, 20 * 2 + (drawable.intrinsicWidth*0.7).toInt(), 20 * 2 + (drawable.intrinsicHeight*0.7).toInt())
        drawable.draw(bigCanvas)


        // Blank text skips the label, leaving only the thumbnail and logo.
        if(!startTime.isBlank()){
            //        绘制开始时间
            val paintStartTime = Paint()
            paintStartTime.color =  Color.parseColor("#cdc0ab")
            paintStartTime.textAlign = Paint.Align.CENTER
            paintStartTime.isAntiAlias = true
            // Text size comes from the system display metrics, not from the context's resources.
            paintStartTime.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10F, Resources.getSystem().displayMetrics)
            val bound = Rect()
            paintStartTime.getTextBounds(startTime,0,startTime.length,bound)
            // The baseline sits one text height above the bottom edge, horizontally centred on the
            // thumbnail.
            bigCanvas.drawText(startTime,(thumbnail.width/2).toFloat(),(bigBitmap.height-(bound.bottom-bound.top)).toFloat(),paintStartTime)
        }
        return bigBitmap
    }





    /**
     * Returns a screenWidth-square bitmap; the three strings are stored in fields before drawing,
     * which is why the later !! reads cannot fail here.
     */
    fun createCardBitmap(distance: String, Time: String, speed: String,markType:Int, bitmap: Bitmap?, start_time:String = ""): Bitmap {
        this.distance = distance
        this.time = Time
        this.speed = speed

        var manager: WindowManager
        manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWidth = manager.defaultDisplay.width
        screenHeight = manager.defaultDisplay.height
        // The output is square, with its side equal to the display width read just above.
        val output = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        // Wrapping and unwrapping leaves cardBitmap as the thumbnail itself.
        this.cardDrawable = BitmapDrawable(this.thumbnail)
        var cardBitmap = (this.cardDrawable as BitmapDrawable).bitmap
        // Scale the bitmap against the screen width
        val matrix = Matrix()
        val cardWidth = cardBitmap.width
        val cardHeight = cardBitmap.height
        var scale = 0.0f
        // The mode picks which axis is cropped after scaling: none for 1, height for 2, width for
        // 3.
        var shapeMode = 0    //1:正方形 2:长方形 3:扁平  before(w,h) after(screenWidth,screenWidth)
        // 根据原始图片大小，设置裁剪后的大小，截图现实部分是按屏幕宽度为边长的正方形
        if (cardWidth == cardHeight) {  // 长宽相等
            scale = screenWidth.toFloat() / cardWidth
            shapeMode = 1
        } else if (cardWidth < cardHeight) { //长方形
            scale = if (cardWidth > screenWidth) {
                screenWidth.toFloat() / cardWidth;
            } else {
                // The shorter side is scaled to screenWidth: 720x1280 with screenWidth 1080 gives
                // scale 1.5, so 1080x1920.
                screenWidth.toFloat() / cardWidth;
            }
            shapeMode = 2
        } else {                             //扁平
            scale = if (cardHeight > screenWidth) {
                screenWidth.toFloat() / cardHeight;
            } else {
                // 1280x720 with screenWidth 1080 gives scale 1.5, so 1920x1080.
                screenWidth.toFloat() / cardHeight;
            }
            shapeMode = 3
        }
        matrix.postScale(scale, scale)
        // The matrix overload returns a scaled copy of the whole bitmap.
        cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(),
                cardBitmap.getHeight(), matrix, true)
        // 真正的裁剪
        when (shapeMode) {
            // Keeps the middle square: for 1080x1920, y = (1920 - 1080) / 2 = 420.
            2 -> cardBitmap = Bitmap.createBitmap(cardBitmap, 0, (cardBitmap.getHeight() - screenWidth) / 2, screenWidth, screenWidth)
            3 -> cardBitmap = Bitmap.createBitmap(cardBitmap, (cardBitmap.getWidth() - screenWidth) / 2, 0, screenWidth, screenWidth)
        }
        this.cardDrawable = BitmapDrawable(context.resources, cardBitmap)
        // Bounds make the drawable draw scaled into the square whatever the bitmap's own size.
        this.cardDrawable.setBounds(0, 0, screenWidth, screenWidth)

//         绘制缩略图
        this.cardDrawable.draw(canvas)

//        绘制水印
        val drawable = context.resources.getDrawable(R.drawable.ic_mark)!!
        // Here the logo keeps its full intrinsic size, unlike the 70% used in drawStartTime.
        drawable.setBounds(20 * 2, 20 * 2, 20 * 2 + drawable.intrinsicWidth, 20 * 2 + drawable.intrinsicHeight)
        drawable.draw(canvas)


        // markType 0 gives just image and logo; 1 adds the stats block; 2 also adds a fixed
        // caption.
        if (markType != 0) {
            // 准备画笔
            val paint = Paint()
            // -0x1 is opaque white text; the shadow colour -0x1000000 is opaque black.
            paint.color = -0x1
            paint.textAlign = Paint.Align.LEFT
            paint.isAntiAlias = true
            paint.setShadowLayer(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics), 0f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics), -0x1000000)

            // 绘制开始时间
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14F, Resources.getSystem().displayMetrics)
            val space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
            val bound = Rect()
            paint.getTextBounds(start_time, 0, start_time.length, bound)
            // a is the start-time baseline, one 14sp text height above the bottom; an empty
            // start_time gives height 0, so a equals screenWidth.
            val a = (screenWidth - (bound.bottom - bound.top)).toFloat();
            var b = a

            // 绘制距离
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20F, Resources.getSystem().displayMetrics)
            val bound2 = Rect()
            paint.getTextBounds(this.distance!!, 0, this.distance!!.length, bound2)

            // The stats row sits two distance heights plus 30 px above the start time.
            b -= ((bound2.bottom - bound2.top) * 2 + 30)  // first row baseline
            // Distance text and its label start at 5dp plus half the distance text's width.
            val d = space + bound2.width() / 2

            canvas.drawText(start_time, d, a, paint)
            canvas.drawText(this.distance!!, d, b, paint)

            // 绘制时长
            val bound3 = Rect()
            paint.getTextBounds(Time, 0, Time.length, bound3)
            // Centres the duration on the card using its 20sp width.
            val dx = screenWidth / 2 - bound3.width() / 2
            canvas.drawText(Time, dx.toFloat(), b, paint)

            // 绘制速度
            val bound4 = Rect()
            paint.getTextBounds(this.speed!!, 0, this.speed!!.length, bound4)
            // Pace starts one duration width plus one pace width to the right of the duration.
            val ex = dx + bound3.width() + bound4.width()
            canvas.drawText(this.speed!!, ex.toFloat(), b, paint)

            // 绘制距离 速度 时长 三个标签
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12F, Resources.getSystem().displayMetrics)
            // Labels go one distance height below the stats row, at 12sp.
            b += (bound2.bottom - bound2.top)  // second row baseline
            canvas.drawText(leftLabel, d, b, paint)
            canvas.drawText(rightLabel, ex.toFloat(), b, paint)
            canvas.drawText(middleLabel, dx.toFloat(), b, paint)

            if(markType ==2){
                val bound5 = Rect()
                paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15F, Resources.getSystem().displayMetrics)
                paint.getTextBounds("示例示例 健康加码",0,"示例示例 健康加码".length,bound5)
                // The caption sits 100 px below the logo's height, aligned with its left offset.
                canvas.drawText("示例示例 健康加码",20*2f,drawable.bounds.height()+100f,paint)
            }
        }

        return output
    }

    companion object {

        /**
         * Holds 19 ids, so valid indexes for createCardBitmapFromResource are 0 to 18; others
         * throw IndexOutOfBoundsException.
         */
        private val watermarkIds = listOf(
                R.drawable.water_mark_4,
                R.drawable.water_mark_5,
                R.drawable.water_mark_6,
                R.drawable.water_mark_7,
                R.drawable.water_mark_8,
                R.drawable.water_mark_9,
                R.drawable.water_mark_10,
                R.drawable.water_mark_11,
                R.drawable.water_mark_12,
                R.drawable.water_mark_13,
                R.drawable.water_mark_14,
                R.drawable.water_mark_15,
                R.drawable.water_mark_17,
                R.drawable.water_mark_18,
                R.drawable.water_mark_19,
                R.drawable.water_mark_20,
                R.drawable.water_mark_21,
                R.drawable.water_mark_22,
                R.drawable.water_mark_23
        )
    }

    /**
     * Follows the same square crop and logo steps as createCardBitmap, then replaces the stats
     * text with a watermark image.
     */
    fun createCardBitmapFromResource(resources: Resources, index: Int): Bitmap {
        var manager: WindowManager
        manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWidth = manager.defaultDisplay.width
        screenHeight = manager.defaultDisplay.height
        val output = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        this.cardDrawable = BitmapDrawable(this.thumbnail)
        var cardBitmap = (this.cardDrawable as BitmapDrawable).bitmap
        // Scale the bitmap against the screen width
        val matrix = Matrix()
        val cardWidth = cardBitmap.width
        val cardHeight = cardBitmap.height
        var scale = 0.0f
        var shapeMode = 0    //1:正方形 2:长方形 3:扁平  before(w,h) after(screenWidth,screenWidth)
        // 根据原始图片大小，设置裁剪后的大小，截图现实部分是按屏幕宽度为边长的正方形
        if (cardWidth == cardHeight) {  // 长宽相等
            scale = cardWidth.toFloat() / screenWidth
            shapeMode = 1
        } else if (cardWidth < cardHeight) { //长方形
            scale = if (cardWidth > screenWidth) {
                cardWidth.toFloat() / screenWidth;
            } else {
                screenWidth.toFloat() / cardWidth;
            }
            shapeMode = 2
        } else {                             //扁平
            scale = if (cardHeight > screenWidth) {
                cardHeight.toFloat() / screenWidth;
            } else {
                screenWidth.toFloat() / cardHeight;
            }
            shapeMode = 3
        }
        matrix.postScale(scale, scale)
        cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(),
                cardBitmap.getHeight(), matrix, true)
        // 真正的裁剪
        when (shapeMode) {
            // Keeps the middle screenWidth square of the scaled bitmap.
            2 -> cardBitmap = Bitmap.createBitmap(cardBitmap, 0, (cardBitmap.getHeight() - screenWidth) / 2, screenWidth, screenWidth)
            3 -> cardBitmap = Bitmap.createBitmap(cardBitmap, (cardBitmap.getWidth() - screenWidth) / 2, 0, screenWidth, screenWidth)
        }
        this.cardDrawable = BitmapDrawable(context.resources, cardBitmap)
        this.cardDrawable.setBounds(0, 0, screenWidth, screenWidth)
        this.cardDrawable.draw(canvas)

//        绘制水印
        val drawable = context.resources.getDrawable(R.drawable.ic_mark)!!
        drawable.setBounds(20 * 2, 20 * 2, 20 * 2 + drawable.intrinsicWidth, 20 * 2 + drawable.intrinsicHeight)
        drawable.draw(canvas)





        // Decoded with the passed resources, while the logo uses the context's resources.
        val watermark = BitmapFactory.decodeResource(resources, watermarkIds[index])
        // Stretches the watermark to cover the whole square card.
        val matcher = scaleBitmap(watermark, screenWidth.toDouble(), screenWidth.toDouble())
        canvas.drawBitmap(matcher, 0f, 0f, Paint())

        return output
    }

    /**
     * Returns origin unchanged when it is null or either target is zero.
     */
    fun scaleBitmap(origin: Bitmap?, newWidth: Double, newHeight: Double): Bitmap? {
        if (origin == null || newWidth == 0.0 || newHeight == 0.0) {
            return origin
        }
        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        // Width and height scale separately, so aspect ratio is not kept: 540x270 to 1080x1080
        // gives scales 2 and 4.
        val scaleWidth = newWidth / width
        val scaleHeight = newHeight / height
        matrix.postScale(scaleWidth.toFloat(), scaleHeight.toFloat())// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true)
    }

}
