package br.com.cybeza.taxi.drivermachine.obj;

import java.io.Serializable;

/**
 * Base of every answer of the server: whether it succeeded and, when not, its error text.
 */
public class DefaultObj implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gson fills these from the answer; they stay false and null when the keys are absent.
     */
    private boolean success;
    private String erro;

    public boolean isSuccess() {
        return success;
    }

    public String getErro() {
        return erro;
    }
}
