/*
 * Plain in-memory record for one cisterna entry holding its id, name, datpar date string,
 * idprodotto, sito, settore, arco and superficie, exposed through getters and setters.
 */
package net.ixreria.darlmobile;

class DataCisterna {
    private int idcisterna;
    private String cisterna;
    private String datpar;
    private int idprodotto;
    private String sito;
    private String settore;
    private String arco;
    private double superficie;

    //CONSTRUCTOR
    public DataCisterna(int idcisterna, String cisterna, String datpar, int idprodotto, String sito, String settore, String arco, double superficie) {
        this.idcisterna = idcisterna;
        this.cisterna = cisterna;
        this.datpar = datpar;
        this.idprodotto = idprodotto;
        this.sito = sito;
        this.settore = settore;
        this.arco = arco;
        this.superficie = superficie;
    }

    /**
     * Sets numbers to zero and strings to empty instead of null, so an instance created before its
     * data arrives still reads back values that can be shown.
     */
    public DataCisterna(){
        idcisterna=0;
        cisterna="";
        datpar="";
        idprodotto=0;
        sito="";
        settore="";
        arco="";
        superficie=0.0;
    }

    //GETTER
    public  int getIdcisterna(){return this.idcisterna;}
    public String getCisterna(){return this.cisterna;}
    public String getDatpar(){return this.datpar;}
    public int getIdprodotto(){return  this.idprodotto;}
    public String getSito(){return this.sito;}
    public String getSettore(){return this.settore;}
    public String getArco(){return this.arco;}
    public double getSuperficie(){ return  this.superficie;}


    //SETTER
    public void setIdcisterna(int idcisterna){this.idcisterna = idcisterna;}
    public void setCisterna(String cisterna){this.cisterna = cisterna;}
    public void setIdprodotto(int idprodotto){this.idprodotto = idprodotto;}
    public void setSito(String sito){this.sito = sito;}
    public void setSettore(String settore){this.settore = settore;}
    public void setArco(String arco){this.arco = arco;}
    public void setSuperficie(double superficie){this.superficie = superficie;}



}
