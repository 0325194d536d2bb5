/*
 * Plain in-memory record of one fuel movement between an origin and a destination, with ids,
 * names, quantity and operator, and no behaviour beyond constructors and accessors.
 */
package net.ixreria.darlmobile;

class DataCarburante {
    private int idcarburante;
    private String datope;
    private int idorigine;
    private String origine;
    private double quantita;
    private String dataut;
    private int preventivo;
    private int idoperatore;
    private String operatore;
    private int iddestinazione;
    private String destinazione;

    /**
     * Arguments follow field order, and each id comes just before its matching name, for example
     * idorigine then origine.
     */
    public DataCarburante(int idcarburante, String datope, int idorigine, String origine, double quantita, String dataut, int preventivo, int idoperatore, String operatore, int iddestinazione, String destinazione) {
        this.idcarburante = idcarburante;
        this.datope = datope;
        this.idorigine = idorigine;
        this.origine = origine;
        this.quantita = quantita;
        this.dataut = dataut;
        this.preventivo = preventivo;
        this.idoperatore = idoperatore;
        this.operatore= operatore;
        this.iddestinazione = iddestinazione;
        this.destinazione= destinazione;
    }

    /**
     * The no-argument form leaves every number at zero and every string empty rather than null, so
     * a fresh instance can be concatenated or shown without null checks.
     */
    public DataCarburante(){
        idcarburante=0;
        datope="";
        idorigine= 0;
        origine="";
        quantita=0.0;
        dataut="";
        preventivo=0;
        idoperatore= 0;
        operatore="";
        iddestinazione= 0;
        destinazione="";
    }

    //GETTER
    public  int getIdcarburante(){return this.idcarburante;}
    public String getDatope(){return  this.datope;}
    public int getIdorigine(){return this.idorigine;}
    /**
     * getCisterna and setCisterna read and write the origine field, and getElicottero and
     * setElicottero read and write destinazione, so the origin and destination names travel under
     * these accessor names.
     */
    public String getCisterna(){return this.origine;}
    public double getQuantita(){return this.quantita;}
    public int getIdoperatore(){return  this.idoperatore;}
    public String getOperatore(){return this.operatore;}
    public int getIddestinazione(){ return  this.iddestinazione;}
    public String getElicottero(){return this.destinazione;}

    //SETTER
    public void setIdcarburante(int idcarburante){this.idcarburante = idcarburante;}
    public void setDatope(String datope){this.datope = datope;}
    public void setIdorigine(int idorigine){this.idorigine = idorigine;}
    public void setCisterna(String origine){this.origine = origine;}
    public void setQuantita(double quantita){this.quantita = quantita;}
    public void setIdoperatore(int idoperatore){this.idoperatore = idoperatore;}
    public void setOperatore(String operatore){this.operatore = operatore;}
    public void setIddestinazione(int iddestinazione){this.iddestinazione = iddestinazione;}
    public void setElicottero(String destinazione){this.destinazione = destinazione;}


}
