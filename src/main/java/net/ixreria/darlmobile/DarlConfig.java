/*
 * Holds fixed connection settings as static constants: the web root and the FTP host, login,
 * connect timeout and upload directory.
 */
package net.ixreria.darlmobile;

public final class DarlConfig {
    public final static String DARL_ROOT = "https://www.service.example/app";
    public final static String DARL_FTP_URL = "ftp.service.example";
    public final static String DARL_FTP_USER = "FTP_USER";
    public final static String DARL_FTP_PASS = "FTP_PASSWORD";
    public final static int DARL_FTP_CONN_TIMEOUT = 2*60; // 2 minuti
    public final static String DARL_FTP_WORKDIR = "/ftpdata/upload/";
}
