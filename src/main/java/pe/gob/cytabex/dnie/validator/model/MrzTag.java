/*
 * Maps only tag 0x1F to MrzType3, and every other tag throws IllegalArgumentException.
 */
package pe.gob.cytabex.dnie.validator.model;

public enum MrzTag {
    MrzType3;

    public static MrzTag fromTag(Integer tag) {
        switch (tag) {
            case 0x1F: return MrzTag.MrzType3;
            default: throw new IllegalArgumentException("Unknown MRZ tag: " + tag);
        }
    }
}
