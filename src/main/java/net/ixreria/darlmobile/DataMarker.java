/*
 * Plain in-memory record for one marker: its id, a date and a time kept as separate strings,
 * latitude, longitude and altitude, a note, a file name, operator and vehicle ids and an upload
 * value. It has a default constructor, an all-fields constructor and one getter and one setter per
 * field.
 */
package net.ixreria.darlmobile;

public class DataMarker {
    private int idmarker;
    private String data;
    private String ora;
    /**
     * Coordinates are doubles with no range check, so any value is accepted, including the 0.0 set
     * by the default constructor.
     */
    private double latitudine;
    private double longitudine;
    private double altitudine;
    private String note;
    private String nomefile;
    private int idoperatore;
    private int idveicolo;
    /**
     * An int that this class only stores and returns, without checking its range.
     */
    private int upload;

    /**
     * Every number starts at zero and every string starts empty, never null, so a fresh marker has
     * an upload value of 0.
     */
    public DataMarker(){
        idmarker = 0;
        data = "";
        ora = "";
        latitudine = 0.0;
        longitudine = 0.0;
        altitudine = 0.0;
        note = "";
        nomefile = "";
        idoperatore = 0;
        idveicolo = 0;
        upload = 0;
    }

    /**
     * Arguments follow field order; data and ora are stored as given without parsing, so their
     * format is whatever the caller supplies.
     */
    public DataMarker(int idmarker, String data, String ora, double latitudine, double longitudine, double altitudine, String note, String nomefile, int idoperatore, int idveicolo, int upload) {
        this.idmarker = idmarker;
        this.data = data;
        this.ora = ora;
        this.latitudine = latitudine;
        this.longitudine = longitudine;
        this.altitudine = altitudine;
        this.note = note;
        this.nomefile = nomefile;
        this.idoperatore = idoperatore;
        this.idveicolo = idveicolo;
        this.upload = upload;
    }

    public int getIdmarker() {
        return idmarker;
    }

    public void setIdmarker(int idmarker) {
        this.idmarker = idmarker;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOra() {
        return ora;
    }

    public void setOra(String ora) {
        this.ora = ora;
    }

    public double getLatitudine() {
        return latitudine;
    }

    public void setLatitudine(double latitudine) {
        this.latitudine = latitudine;
    }

    public double getLongitudine() {
        return longitudine;
    }

    public void setLongitudine(double longitudine) {
        this.longitudine = longitudine;
    }

    public double getAltitudine() {
        return altitudine;
    }

    public void setAltitudine(double altitudine) {
        this.altitudine = altitudine;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNomefile() {
        return nomefile;
    }

    public void setNomefile(String nomefile) {
        this.nomefile = nomefile;
    }

    public int getIdoperatore() {
        return idoperatore;
    }

    public void setIdoperatore(int idoperatore) {
        this.idoperatore = idoperatore;
    }

    public int getIdveicolo() {
        return idveicolo;
    }

    public void setIdveicolo(int idveicolo) {
        this.idveicolo = idveicolo;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }
}
