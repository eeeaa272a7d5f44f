package com.lannevel.box.common;

/** The authority of the app's FileProvider, as declared in the manifest. */
public class FileProviderConfig {

    public static final String fileAuthority = "com.lannevel.box.fileprovider";
}
