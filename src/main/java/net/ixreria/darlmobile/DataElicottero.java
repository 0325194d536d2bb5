/*
 * Plain in-memory record for a helicopter entry with id, name, peso and prezzo, read and changed
 * only through its getters and setters.
 */
package net.ixreria.darlmobile;

class DataElicottero {
    private int idelicottero;
    private String elicottero;
    private double peso;
    private double prezzo;

    public DataElicottero(int idelicottero, String elicottero, double peso, double prezzo) {
        this.idelicottero = idelicottero;
        this.elicottero = elicottero;
        this.peso = peso;
        this.prezzo = prezzo;
    }

    /**
     * Starts from id zero, an empty name and zero peso and prezzo, so a blank entry holds no null.
     */
    public DataElicottero(){
        idelicottero = 0;
        elicottero = "";
        peso = 0.0;
        prezzo = 0.0;

    }


    //GETTER
    public  int getIdelicottero(){return this.idelicottero;}
    public String getElicottero(){return this.elicottero;}
    public double getPeso(){return this.peso;}
    public double getPrezzo(){return this.prezzo;}

    //SETTER
    public void setIdelicottero(int idelicottero){this.idelicottero = idelicottero;}
    public void setElicottero(String elicottero){this.elicottero = elicottero;}
    public void setPeso(double peso){this.peso = peso;}
    public void setPrezzo(double prezzo){this.prezzo = prezzo;}



}
