/*
 * Plain in-memory record with id, operazione name, peso and prezzo, accessed only through getters
 * and setters.
 */
package net.ixreria.darlmobile;

class DataOperazione {
    private int idoperazione;
    private String operazione;
    private double peso;
    private double prezzo;

    public DataOperazione(int idoperazione, String operazione, double peso, double prezzo) {
        this.idoperazione = idoperazione;
        this.operazione = operazione;
        this.peso = peso;
        this.prezzo = prezzo;
    }

    /**
     * Starts from id zero, an empty name and zero peso and prezzo, so a blank entry holds no null.
     */
    public DataOperazione(){
        idoperazione = 0;
        operazione = "";
        peso = 0.0;
        prezzo = 0.0;

    }


    //GETTER
    public  int getIdoperazione(){return this.idoperazione;}
    public String getOperazione(){return this.operazione;}
    public double getPeso(){return this.peso;}
    public double getPrezzo(){return this.prezzo;}

    //SETTER
    public void setIdoperazione(int idoperazione){this.idoperazione = idoperazione;}
    public void setOperazione(String operazione){this.operazione = operazione;}
    public void setPeso(double peso){this.peso = peso;}
    public void setPrezzo(double prezzo){this.prezzo = prezzo;}



}
