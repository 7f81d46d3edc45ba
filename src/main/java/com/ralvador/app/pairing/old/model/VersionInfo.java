/*
 * Describes an update check result. Lombok adds getters and setters beside the public fields, and
 * isUpdate is an int rather than a boolean.
 */
package com.ralvador.app.pairing.old.model;

import com.ralvador.app.pairing.old.base.BaseModel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VersionInfo extends BaseModel {

    public int isUpdate;

    public String versionDescribe;

    public String downloadPath;

    public String apiUrl;
}
