/*
 * Describes one goods entry as public fields: the image, the name, an integer count and the unit.
 */
package com.ralvador.app.pairing.old.model;

import com.ralvador.app.pairing.old.base.BaseModel;

public class GoodsList extends BaseModel {
  public String goodsimage  ;
  public String goodsname ;
  public int goodsnum ;
  public String unit ;
}
