/*
 * Holds one certificate read from a card file, together with its file identifier, label and three
 * usage flags, and renders them as a JSON-like string.
 */
package pe.gob.cytabex.dnie.validator.model;

import java.security.cert.X509Certificate;

public class CardFile {

    /**
     * The identifier is boxed so that an unset value stays null, and toString prints it as an
     * empty string.
     */
    private Integer efid;
    private String label;
    private boolean authority;
    private boolean forAuth;
    private boolean forSign;
    private X509Certificate certificate;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public Integer getEfid() {
        return efid;
    }

    public void setEfid(Integer efid) {
        this.efid = efid;
    }

    public void setAuthority(boolean authority) {
        this.authority = authority;
    }

    public boolean isAuthority() {
        return authority;
    }

    public boolean isForSign() {
        return forSign;
    }

    public void setForSign(boolean forSign) {
        this.forSign = forSign;
    }

    public void setForAuth(boolean forAuth) {
        this.forAuth = forAuth;
    }

    public boolean isForAuth() {
        return forAuth;
    }

    @Override
    public String toString() {
        // Every value is quoted except the certificate, which is written as its subject principal
        // or as bare null. For example, a null efid, label X, all flags false and no certificate
        // give
        // {"efid":"","label":"X","isAuthority":"false","isForAuth":"false","isForSign":"false","x509Certificate":null}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"efid\":\"").append(efid == null ? "" : efid).append("\"");
        sb.append(",\"label\":\"").append(label == null ? "" : label).append("\"");
        sb.append(",\"isAuthority\":\"").append(authority).append("\"");
        sb.append(",\"isForAuth\":\"").append(forAuth).append("\"");
        sb.append(",\"isForSign\":\"").append(forSign).append("\"");
        sb.append(",\"x509Certificate\":").append(certificate == null ? null : certificate.getSubjectX500Principal());
        sb.append("}");

        return sb.toString();
    }
}
