/*
 * Pairs the citizen data and MRZ data of one card and renders both nested. A part that is not set
 * appears as bare null rather than as an empty object.
 */
package pe.gob.cytabex.dnie.validator.model;

public class DocumentData {
    private CitizenData abi;
    private MrzData mrz;

    public CitizenData getAbi() {
        return abi;
    }

    public void setAbi(CitizenData abi) {
        this.abi = abi;
    }

    public MrzData getMrz() {
        return mrz;
    }

    public void setMrz(MrzData mrz) {
        this.mrz = mrz;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"abi\":").append(abi);
        sb.append(",\"mrz\":").append(mrz);
        sb.append("}");

        return sb.toString();
    }
}
