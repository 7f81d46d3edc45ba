/*
 * Groups an integer id, a name, an ImageView and a TextView in one mutable Lombok record.
 */
package com.ralvador.app.pairing.old.bean;

import android.widget.ImageView;
import android.widget.TextView;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-arguments constructor takes id, name, img and tv in field order.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ViewAgreementInfo
{
    public Integer id;
    public String  name;
    public ImageView img;
    public TextView tv;
}
