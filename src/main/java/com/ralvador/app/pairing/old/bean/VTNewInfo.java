/*
 * Same as VTInfo but val is a String; the constructor takes (val, title) and equality uses both.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class VTNewInfo {
    public String val;
    public String title;
}
