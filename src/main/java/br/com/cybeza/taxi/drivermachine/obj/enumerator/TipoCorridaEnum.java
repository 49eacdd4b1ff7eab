/*
 * Three ride-list kinds, each tied to a fixed numeric id.
 */
package br.com.cybeza.taxi.drivermachine.obj.enumerator;

public enum TipoCorridaEnum {
    DISPONIVEIS(1), PENDENTES(2), PROGRAMADAS(3);

    private final int id;

    TipoCorridaEnum(int id) {
        this.id = id;
    }

    public static TipoCorridaEnum getEnumFromID(int id) {
        for (TipoCorridaEnum tipo : values()) {
            if (tipo.id == id) {
                return tipo;
            }
        }
        // Any other id, such as 0 or 4, gives null, so callers must check the result.
        return null;
    }
}
