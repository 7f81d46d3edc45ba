/*
 * Holds a View and two ImageViews together in one mutable record with Lombok-generated accessors.
 */
package com.ralvador.app.pairing.old.bean;

import android.view.View;
import android.widget.ImageView;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ViewInfo
{
    public View la;
    public ImageView img;
    public ImageView close;
}
