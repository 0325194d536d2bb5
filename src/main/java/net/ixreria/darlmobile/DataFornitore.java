/*
 * Plain holder for one supplier's numeric id and name, which start as 0 and an empty string until
 * the setters replace them.
 */
package net.ixreria.darlmobile;

class DataFornitore {
    private int idfornitore;
    private String fornitore;

    public DataFornitore(){
        idfornitore = 0;
        fornitore = "";
    }

    //GETTER
    public int getIdfornitore(){return this.idfornitore;}
    public String getFornitore(){return this.fornitore;}

    //SETTER
    public void setIdfornitore(int idfornitore){this.idfornitore = idfornitore;}
    public void setFornitore(String fornitore){this.fornitore = fornitore;}
}
