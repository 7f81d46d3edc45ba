/*
 * Bundles a list of site code strings with a User record, on top of BaseModel.
 */
package com.ralvador.app.pairing.old.model;

import com.ralvador.app.pairing.old.base.BaseModel;

import java.util.List;

public class OauthBean  extends BaseModel {
public List<String> dSiteCode;
public User user;
}
