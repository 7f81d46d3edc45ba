/*
 * Serializable pair of a sign URL and its title, with Lombok-generated accessors.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class SignUrlInfo implements Serializable {
    public String signUrl;
    public String title;
}
