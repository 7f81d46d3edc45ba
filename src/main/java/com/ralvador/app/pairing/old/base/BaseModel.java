/*
 * Empty Serializable base for model classes, with serialization version fixed at 1.
 */
package com.ralvador.app.pairing.old.base;

import java.io.Serializable;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

}
