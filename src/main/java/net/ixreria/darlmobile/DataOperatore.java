/*
 * Plain in-memory record with id, operatore name, peso and prezzo, accessed only through getters
 * and setters.
 */
package net.ixreria.darlmobile;

class DataOperatore {
    private int idoperatore;
    private String operatore;
    private double peso;
    private double prezzo;

    public DataOperatore(int idoperatore, String operatore, double peso, double prezzo) {
        this.idoperatore = idoperatore;
        this.operatore = operatore;
        this.peso = peso;
        this.prezzo = prezzo;
    }

    /**
     * Starts from id zero, an empty name and zero peso and prezzo, so a blank entry holds no null.
     */
    public DataOperatore(){
        idoperatore = 0;
        operatore = "";
        peso = 0.0;
        prezzo = 0.0;

    }


    //GETTER
    public  int getIdoperatore(){return this.idoperatore;}
    public String getOperatore(){return this.operatore;}
    public double getPeso(){return this.peso;}
    public double getPrezzo(){return this.prezzo;}

    //SETTER
    public void setIdoperatore(int idoperatore){this.idoperatore = idoperatore;}
    public void setOperatore(String operatore){this.operatore = operatore;}
    public void setPeso(double peso){this.peso = peso;}
    public void setPrezzo(double prezzo){this.prezzo = prezzo;}



}
