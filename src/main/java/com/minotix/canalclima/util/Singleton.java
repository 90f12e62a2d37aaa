package com.minotix.canalclima.util;

/**
 * Process-wide state shared between screens. The instance is created on first use.
 */
public class Singleton {

    private static Singleton instance;

    // Whether the map alerts list can be opened (set by MapAlertsFragment, read by menuizq).
    private boolean lista = false;
    // Fallback country code when no "CodPais" is stored yet.
    private String codigo = "CO";
    private String pais = "";
    // URL of the alert image shown by DetailAlertActivity.
    private String foto = "";

    private Singleton() {
    }

    public static Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    public boolean getLista() {
        return lista;
    }

    public void setLista(boolean lista) {
        this.lista = lista;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }
}
