/*
 * EditText for one-time codes that draws its own content. Each slot gets an underline in app_color
 * and the matching typed character centred above it. onDraw does not call super, and init removes
 * the background, so only these slots appear. charCount follows maxLength and sets how many slots
 * are drawn, and text beyond it is not shown. init attaches an OtpClickListener through super. The
 * overridden setOnClickListener only stores the listener it is given.
 */
package com.belrilor.goautoose.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ActionMode;

import app.support.OtpClickListener;

import androidx.appcompat.widget.AppCompatEditText;

import com.belrilor.goautoose.R;

public class OtpEditText extends AppCompatEditText {
    /**
     * The spacing is in dp until init scales it to pixels. A negative value switches drawBoxes to
     * equal box-and-gap widths.
     */
    public float charSpacing = 10f;
    public float charCount = 4;
    public Paint paint;
    public float textBaselineOffset = 4f;
    public OnClickListener clickListener;
    public int maxLength = 4; // default 4
    public float strokeWidth = 2; // multiplied by the screen density in init
    public Canvas canvas;

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtpEditText(Context context) {
        super(context);
        init(context);
    }

    public OtpEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The stroke, spacing and offset are scaled by density here, so this must run only once per
     * view, as each constructor does.
     */
    public final void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = strokeWidth * density;
        paint = new Paint(getPaint());
        paint.setStrokeWidth(strokeWidth);

        paint.setColor(getResources().getColor(R.color.app_color));
        setBackgroundResource(0);
        charSpacing = charSpacing * density;
        textBaselineOffset = textBaselineOffset * density;
        charCount = maxLength;
        // super is called directly because this class's own setOnClickListener only stores the
        // listener and does not register it.
        super.setOnClickListener(new OtpClickListener(this));
    }

    public final void drawBoxes(Canvas canvas) {
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        float characterWidth;
        // With a width of 300 px and 4 slots, negative spacing gives 300/7 ≈ 42.9 px per box. A
        // spacing of 30 px gives (300-90)/4 = 52.5 px per box.
        if (charSpacing < 0) {
            // Distribute available width for each box and spaces between them;
            characterWidth = availableWidth / (charCount * 2 - 1);
        } else {
            // Fixed width for character box and spacing
            characterWidth = (availableWidth - (charSpacing * (charCount - 1))) / charCount;
        }
        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();

        Editable text = getText();
        int textLength = text.length();
        // The widths array is sized to the current text. The index i is read only after checking
        // that the text length is greater than i.
        float[] textWidths = new float[textLength];
        getPaint().getTextWidths(getText(), 0, textLength, textWidths);
        getPaint().setColor(Color.BLACK);
        for (int i = 0; i < charCount; i++) {
            canvas.drawLine(startX, bottom, startX + characterWidth, bottom, paint);
            if (getText().length() > i) {
                // The character is centred by starting half its own width left of the box's
                // middle.
                float middle = startX + characterWidth / 2 - textWidths[i] / 2;
                canvas.drawText(text, i, i + 1, middle, bottom - textBaselineOffset, getPaint());
            }
            if (charSpacing < 0) {
                // A step of two widths leaves a gap as wide as a box.
                startX += characterWidth * 2;
            } else {
                startX += characterWidth + charSpacing;
            }
        }

    }

    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The canvas is kept so setMaxLength can tell whether a draw has already happened.
        this.canvas = canvas;
        drawBoxes(canvas);
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        // Text selection action modes cannot be customised on this view.
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        charCount = maxLength;
        // Before the first draw, no redraw is requested.
        if (canvas != null) {
            invalidate();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener is only kept in clickListener and is not registered with the view.
        this.clickListener = onClickListener;
    }
}
