/*
 * Reports a service result: the error text, which is null on success, and the reply.
 */
package br.com.cybeza.taxi.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback {
    void callback(String msgErro, Serializable resposta);
}
