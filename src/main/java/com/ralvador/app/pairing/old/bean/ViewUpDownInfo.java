/*
 * Holds a View, two ImageViews and two TextViews in one mutable Lombok record.
 */
package com.ralvador.app.pairing.old.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Constructor arguments follow field order: la, img, close, up, down.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ViewUpDownInfo
{
    public View la;
    public ImageView img;
    public ImageView close;
    public TextView up;
    public TextView down;
}
