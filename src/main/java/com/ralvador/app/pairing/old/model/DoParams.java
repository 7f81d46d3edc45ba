/*
 * Carries two public string fields and has no behaviour of its own.
 */
package com.ralvador.app.pairing.old.model;

public class DoParams {
   public String b ;
   public  String m;
}
