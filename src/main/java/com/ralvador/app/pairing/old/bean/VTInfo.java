/*
 * Integer value and title pair with no-arg and (val, title) constructors; equals and hashCode
 * compare both fields.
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
public class VTInfo {
    public Integer val;
    public String title;
}
