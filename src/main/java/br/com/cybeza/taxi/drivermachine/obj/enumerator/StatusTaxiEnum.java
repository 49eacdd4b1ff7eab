/*
 * Two taxi states, LIVRE and OCUPADO, with no data attached.
 */
package br.com.cybeza.taxi.drivermachine.obj.enumerator;

public enum StatusTaxiEnum {
    LIVRE, OCUPADO
}
