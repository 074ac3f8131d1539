/*
 * Draws an image inside text so its middle lines up with the middle of the surrounding glyphs.
 * getSize returns the drawable's right edge as the span width and, when given metrics, rewrites
 * them around the drawable's height. draw then shifts the canvas so the drawable's centre sits
 * midway between the baseline's ascent and descent.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import cn.pelsanex.toolkit.Lg;

public class CenterImgSpan extends ImageSpan {

    public CenterImgSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        Lg.print("webber", "draw:" + String.format("start:%s->>end:%s->>x:%s->>top:%s->>y:%s->>bottom:%s",
                start, end, x, top, y, bottom));

        Drawable b = getDrawable();
        // save and restore keep the translation from affecting whatever is drawn after the span.
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // With y = 100, ascent -30 and descent 8, the text middle is (108 + 70) / 2 = 89. A
        // drawable with bottom 20 gives 89 - 10 = 79, so it spans 79 to 99, centred on 89.
        int transY = (y + fm.descent + y + fm.ascent)/2 - b.getBounds().bottom/2;

        Lg.print("webber", "draw:" + String.format("b.bottom:%s->>b.top:%s->>tY:%s",
                b.getBounds().bottom, b.getBounds().top, transY));

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {

        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
            int fontHeight = paintFm.bottom - paintFm.top;
            int drHeight = rect.bottom - rect.top;
            // With a drawable 40 high and a font 32 high: top = 20 - 8 = 12 and bottom = 20 + 8 =
            // 28. The line then reserves 28 above the baseline and 12 below, 40 in all, which
            // matches the drawable.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        return rect.right;
    }
}
