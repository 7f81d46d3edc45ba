/*
 * A text view that draws a thin grey line along each of its four edges after its text, so
 * neighbouring cells form table lines.
 */
package com.ralvador.app.pairing.old.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTableTextView extends AppCompatTextView {

    /**
     * Shared by all four lines; its colour is set once in the constructor.
     */
    Paint paint = new Paint();

    public MyTableTextView(final Context context, final AttributeSet attrs) {
        super(context,attrs);
        String color ="#666666";
        int c = Color.parseColor(color);
        paint.setColor(c);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the text first puts the border lines on top of it.
        super.onDraw(canvas);
        //getWidth()和getHeight()依次是本视图的宽度和高度
        //画表格的横线
        canvas.drawLine(0, 0, getWidth() - 1, 0, paint);

        //画表格的纵行
        canvas.drawLine(0, 0, 0, getHeight() - 1, paint);

        //画表格边
        canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint);
        // Edges use width − 1 and height − 1, so the right and bottom lines fall on the last pixel
        // inside the view.
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);
    }

}
