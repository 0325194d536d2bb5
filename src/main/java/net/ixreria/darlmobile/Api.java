/*
 * Holds the server endpoint URLs the app calls. Each one is built by appending an apicall value to
 * one shared root, so endpoints differ only in that query value. There are constants for
 * dipendente, elicottero, cisterna, fornitore, marker and carburante, most of them with create,
 * read, update and delete operations.
 */
package net.ixreria.darlmobile;

public class Api {
    /**
     * Ends with apicall= so each constant below only appends the operation name. Changing the host
     * or script path here changes every endpoint at once.
     */
    private static final String ROOT_URL = "https://www.service-host.example/app/db/app_api.php?apicall=";

    /**
     * Dipendente has an extra read for more info beside its four basic operations.
     */
    public static final String URL_CREATE_DIPENDENTE = ROOT_URL + "create_dipendente";
    public static final String URL_READ_DIPENDENTE = ROOT_URL + "read_dipendente";
    public static final String URL_READ_MORE_INFO_DIPENDENTE = ROOT_URL + "read_more_info_dipendente";
    public static final String URL_UPDATE_DIPENDENTE = ROOT_URL + "update_dipendente";
    public static final String URL_DELETE_DIPENDENTE = ROOT_URL + "delete_dipendente";

    public static final String URL_CREATE_ELICOTTERO = ROOT_URL + "create_elicottero";
    public static final String URL_READ_ELICOTTERO = ROOT_URL + "read_elicottero";
    public static final String URL_UPDATE_ELICOTTERO = ROOT_URL + "update_elicottero";
    public static final String URL_DELETE_ELICOTTERO = ROOT_URL + "delete_elicottero";

    public static final String URL_CREATE_CISTERNA = ROOT_URL + "create_cisterna";
    public static final String URL_READ_CISTERNA = ROOT_URL + "read_cisterna";
    public static final String URL_UPDATE_CISTERNA = ROOT_URL + "update_cisterna";
    public static final String URL_DELETE_CISTERNA = ROOT_URL + "delete_cisterna";

    public static final String URL_CREATE_FORNITORE = ROOT_URL + "create_fornitore";
    public static final String URL_READ_FORNITORE = ROOT_URL + "read_fornitore";
    public static final String URL_UPDATE_FORNITORE = ROOT_URL + "update_fornitore";
    public static final String URL_DELETE_FORNITORE = ROOT_URL + "delete_fornitore";

    public static final String URL_CREATE_MARKER = ROOT_URL + "create_marker";
    public static final String URL_READ_MARKER = ROOT_URL + "read_marker";
    public static final String URL_UPDATE_MARKER = ROOT_URL + "update_marker";
    public static final String URL_DELETE_MARKER = ROOT_URL + "delete_marker";

    /**
     * Carburante adds reads for origine, destinazione and giacenze beside its create, read, update
     * and delete.
     */
    public static final String URL_CREATE_CARBURANTE = ROOT_URL + "create_carburante";
    public static final String URL_READ_CARBURANTE = ROOT_URL + "read_carburante";
    public static final String URL_READ_ORIGINE = ROOT_URL + "read_origine";
    public static final String URL_READ_DESTINAZIONE = ROOT_URL + "read_destinazione";
    public static final String URL_READ_GIACENZE = ROOT_URL + "read_giacenze";
    public static final String URL_UPDATE_CARBURANTE = ROOT_URL + "update_carburante";
    public static final String URL_DELETE_CARBURANTE = ROOT_URL + "delete_carburante";
}
