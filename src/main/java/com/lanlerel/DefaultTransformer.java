/*
 * Fades each ViewPager page by its distance from the center and swaps the horizontal slide for a
 * vertical one. A page one or more positions away is fully transparent.
 */
package com.lanlerel;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        float alpha = 0.0f;
        if (0.0f <= position && position <= 1.0f) {// [0, 1]
            alpha = 1.0f - position;
        } else if (-1.0f < position && position < 0.0f) {// (-1, 0)
            alpha = position + 1.0f;
        }
        view.setAlpha(alpha);// 设置透明度
        // Cancels the pager's own horizontal scroll, so only the Y shift shows; at position 0.25,
        // alpha is 0.75 and the page moves down a quarter of its height.
        view.setTranslationX(view.getWidth() * -position); //X轴上的偏移量
        float yPosition = view.getHeight() * position;
        view.setTranslationY(yPosition); //Y轴上的偏移量
    }
}
