// Um substituto simples do servidor de despacho de táxis, para que o aplicativo
// rode sob o Robolectric e nos testes. Guarda em memória o que lhe é informado.
// Não é o servidor real.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ServidorDespacho {

	// Porta do recurso de texto url_servidor do aplicativo ("http://localhost:8089/").
	public static final int PORTA = 8089;

	private static final Set<String> REGISTROS = Set.of("chegada", "entrou", "saida");
	private static final String[][] MOTIVOS = {
			{"1", "Passageiro não compareceu"},
			{"2", "Endereço não encontrado"},
			{"3", "Problema no veículo"}};

	private static final Object TRAVA = new Object();
	private static final Map<String, JsonObject> pedidos = new HashMap<>();
	static final Map<String, JsonObject> corridas = new HashMap<>();
	public static final List<JsonObject> conversas = new ArrayList<>();
	private static HttpServer servidor;

	static { restaurarConversas(); }

	public static synchronized void iniciar() {
		if (servidor != null) return;
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORTA), 0);
		} catch (IOException e) {
			throw new UncheckedIOException("Porta " + PORTA + " indisponível.", e);
		}
		s.createContext("/", ServidorDespacho::atender);
		// O despachante herda o estado daemon da thread que o inicia; assim a JVM pode terminar.
		Thread t = new Thread(s::start, "servidor-despacho");
		t.setDaemon(true);
		t.start();
		try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		servidor = s;
	}

	public static synchronized void parar() {
		if (servidor != null) {
			servidor.stop(0);
			servidor = null;
		}
	}

	public static JsonObject ultimoPedido(String caminho) {
		return copia(pedidos, caminho);
	}

	public static JsonObject corrida(String id) {
		return copia(corridas, id);
	}

	private static JsonObject copia(Map<String, JsonObject> mapa, String chave) {
		synchronized (TRAVA) {
			JsonObject o = mapa.get(chave);
			return o == null ? null : o.deepCopy();
		}
	}

	public static void limpar() {
		synchronized (TRAVA) {
			pedidos.clear();
			corridas.clear();
			restaurarConversas();
		}
	}

	private static void restaurarConversas() {
		conversas.clear();
		conversas.add(conversa("10", "Todos os taxistas", true));
		conversas.add(conversa("11", "Central", false));
	}

	private static JsonObject conversa(String id, String nome, boolean grupo) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("nome", nome);
		o.addProperty("grupo", grupo);
		return o;
	}

	private static void atender(HttpExchange troca) throws IOException {
		int codigo = 200;
		JsonObject saida;
		try (InputStream in = troca.getRequestBody()) {
			String texto = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			JsonElement e = texto.isBlank() ? null : JsonParser.parseString(texto);
			JsonObject corpo = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			String caminho = troca.getRequestURI().getPath().replaceFirst("^/+", "");
			synchronized (TRAVA) {
				pedidos.put(caminho, corpo.deepCopy());
				saida = responder(caminho, corpo);
			}
			if (saida == null) {
				codigo = 404;
				saida = erro("Serviço desconhecido.");
			}
		} catch (RuntimeException ex) {
			codigo = 400;
			saida = erro("Pedido inválido.");
		}
		byte[] bytes = saida.toString().getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		troca.sendResponseHeaders(codigo, bytes.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JsonObject responder(String caminho, JsonObject corpo) {
		switch (caminho) {
			case "taxista/aceitarCorrida": {
				if (falta(corpo, "id")) return erro("Corrida não informada.");
				JsonObject c = corridaDe(texto(corpo, "id"));
				c.addProperty("status", "aceita");
				copiar(corpo, c, "taxista_id");
				return eco(corpo);
			}
			case "taxista/registrarEvento": {
				if (falta(corpo, "id")) return erro("Corrida não informada.");
				String registro = texto(corpo, "registro");
				if (!REGISTROS.contains(registro)) return erro("Registro desconhecido.");
				corridaDe(texto(corpo, "id")).addProperty("registro", registro);
				return eco(corpo);
			}
			case "taxista/finalizarCorrida": {
				JsonElement s = corpo.get("solicitacao");
				JsonObject sol = s != null && s.isJsonObject() ? s.getAsJsonObject() : new JsonObject();
				if (falta(sol, "id")) return erro("Corrida não informada.");
				JsonObject c = corridaDe(texto(sol, "id"));
				c.addProperty("status", "finalizado");
				copiar(sol, c, "taxista_id", "valor_taximetro", "valor_corrida", "observacao_taxista");
				return eco(corpo);
			}
			case "taxista/motivosCancelamento": {
				JsonArray lista = new JsonArray();
				for (String[] m : MOTIVOS) {
					JsonObject o = new JsonObject();
					o.addProperty("id", m[0]);
					o.addProperty("descricao", m[1]);
					lista.add(o);
				}
				return resposta(lista);
			}
			case "taxista/cancelarCorrida": {
				if (falta(corpo, "id")) return erro("Corrida não informada.");
				String motivo = texto(corpo, "motivo_cancelamento_id");
				if (Arrays.stream(MOTIVOS).noneMatch(m -> m[0].equals(motivo))) return erro("Motivo de cancelamento inválido.");
				JsonObject c = corridaDe(texto(corpo, "id"));
				c.addProperty("status", "cancelado");
				c.addProperty("motivo_cancelamento_id", motivo);
				copiar(corpo, c, "taxista_id");
				return eco(corpo);
			}
			case "mensageria/listaConversas": {
				if (falta(corpo, "taxista_id")) return erro("Taxista não informado.");
				JsonArray lista = new JsonArray();
				for (JsonObject c : conversas) lista.add(c.deepCopy());
				return resposta(lista);
			}
			case "taxista/posicaoFinal": {
				if (falta(corpo, "solicitacao_id")) return erro("Corrida não informada.");
				copiar(corpo, corridaDe(texto(corpo, "solicitacao_id")), "latitude", "longitude", "taxista_id");
				return eco(corpo);
			}
			default:
				return null;
		}
	}

	// Campo ausente, nulo em JSON ou texto vazio.
	private static boolean falta(JsonObject o, String campo) {
		JsonElement e = o.get(campo);
		return e == null || e.isJsonNull() || (e.isJsonPrimitive() && e.getAsString().isEmpty());
	}

	private static String texto(JsonObject o, String campo) {
		if (falta(o, campo)) return "";
		JsonElement e = o.get(campo);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static JsonObject corridaDe(String id) {
		return corridas.computeIfAbsent(id, k -> new JsonObject());
	}

	private static void copiar(JsonObject de, JsonObject para, String... campos) {
		for (String campo : campos) if (de.has(campo)) para.add(campo, de.get(campo).deepCopy());
	}

	private static JsonObject eco(JsonObject corpo) {
		JsonObject r = corpo.deepCopy();
		r.addProperty("success", true);
		return r;
	}

	private static JsonObject resposta(JsonArray lista) {
		JsonObject r = new JsonObject();
		r.addProperty("success", true);
		r.add("response", lista);
		return r;
	}

	private static JsonObject erro(String texto) {
		JsonObject r = new JsonObject();
		r.addProperty("success", false);
		r.addProperty("erro", texto);
		return r;
	}
}
