/*
 * Holds one MRZ string, and toString renders it as a quoted value with null shown as an empty
 * string.
 */
package pe.gob.cytabex.dnie.validator.model;

public class MrzData {

    private String mrzType3;

	public String getMrzType3() {
		return mrzType3;
	}

	public void setMrzType3(String mrzType3) {
		this.mrzType3 = mrzType3;
	}

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"mrzType3\":\"").append(mrzType3 == null ? "" : mrzType3).append("\"");
        sb.append("}");

        return sb.toString();
    }
}
