/*
 * Runs a configurable load test against a provider's echo call and returns one table row of timing
 * and size figures per call. callEchoService parses and checks the parameters, then runs numTest
 * rounds of numCall calls each, either one after another or all at once on a thread pool, and
 * multiplies the payload size after each round. callEchoAndFillRow performs and measures a single
 * call, and createColumnsMap defines the matching columns. CallEchoThread wraps one call for
 * concurrent runs and adds its row to the shared table while holding a lock on that table.
 * Rejected parameters or an interrupted wait are reported as error messages attached to the table.
 */
package com.telbetix.internalservices.providercheck;

import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.connection.loocupserver.ProviderResponse;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.internalservices.file.builder.TelbetixMessageBuilder;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.service.Function;
import com.telbetix.service.FunctionDescription;
import com.telbetix.service.Service;
import com.telbetix.service.ServiceDescription;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.user.SessionManager;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServiceDescription (value = "Verifiche comunicazione col provider")
@Service ("JB_00_09")
public class TelbetixProviderCheckService implements Serializable {
	private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixProviderCheckService.class);
	
	private static final long serialVersionUID = 1L;

	// Column keys: the same strings key both the column map and every row.
	private static final String IDN = "IDN";
	private static final String BYTES_SENT_SIZE = "BYTES_SENT_SIZE";
	private static final String START_TIME = "START_TIME";
	private static final String END_TIME = "END_TIME";
	private static final String TOTAL_TIME = "TOTAL_TIME";
	private static final String INVOKE_ECHO_TIME = "INVOKE_ECHO_TIME";
	private static final String READ_STREAM_TIME = "READ_STREAM_TIME";
	private static final String BYTES_RECEIVED_SIZE = "BYTES_RECEIVED_SIZE";
	private static final String SUCCESS = "SUCCESS";
	
	// Supplies the session used for every echo call; it is read on the request thread and passed
	// into each worker.
	@Inject
	private SessionManager sessionManager;
	
	@FunctionDescription(value = "Chiamata alla echo service")
	@Function("CALL.ECHO")
    public TelbetixTable callEchoService(final FUN f) {
		TelbetixTable telbetixTable = new TelbetixTableImpl();
		List<TelbeTixMessage> telbetixMessages = new ArrayList<>();
		// The message list is attached up front, so messages added later, including on rejection,
		// travel with the returned table.
		telbetixTable.setMessages(telbetixMessages);
		String provider = null;
		Integer numTest = null; 
		Integer numCall = null;
		Integer payloadStart = null;
		Integer multiply = null;
		Integer echoSleep = null;
		boolean contemporary = false;

		// Parameters arrive as name-value assignments; without them every limit stays null and the
		// validation below rejects the request. A non-numeric value makes parseInt throw
		// NumberFormatException out of this method.
		if (!StringUtils.isEmpty(f.getParametro())) {
			Map<String, String> pVars = AssigmentExecutor.compileAsNameValueMap(f.getParametro());
			provider = pVars.get("PROVIDER");
			numTest = (StringUtils.isEmpty(pVars.get("NUMTEST"))) ? null : Integer.parseInt(pVars.get("NUMTEST"));
			numCall = (StringUtils.isEmpty(pVars.get("NUMCALL"))) ? null : Integer.parseInt(pVars.get("NUMCALL"));
			payloadStart = (StringUtils.isEmpty(pVars.get("PAYLOAD_START"))) ? null : Integer.parseInt(pVars.get("PAYLOAD_START"));
			multiply = (StringUtils.isEmpty(pVars.get("MULTIPLY"))) ? null : Integer.parseInt(pVars.get("MULTIPLY"));
			echoSleep = (StringUtils.isEmpty(pVars.get("SLEEP"))) ? null : Integer.parseInt(pVars.get("SLEEP"));
			// Concurrency is enabled only by the exact value YES.
			contemporary = "YES".equals(pVars.get("CONTEMPORARY")) ? true : false;
		}
		
		LOGGER.info("CALL.ECHO with params: provider: " + provider + ", numTest " + numTest + ", numCall " + numCall +
				", payloadStart " + payloadStart + ", sleep " + echoSleep + ", multiply " + multiply);

		// Accepted ranges are NUMTEST and NUMCALL 1..100, PAYLOAD_START at least 1 and MULTIPLY
		// 1..10; PROVIDER and SLEEP may be absent and then stay null.
		if (numTest == null || numTest <= 0 || numTest > 100 || numCall == null || numCall <= 0 || numCall > 100
				|| payloadStart == null || payloadStart <= 0 || multiply == null || multiply <= 0 || multiply > 10) {
			telbetixMessages.add(createTelbeTixMessage("I parametri inseriti non sono accettati", "", 
					TelbetixMessageBuilder.Livello.LEV80, TelbeTixMessage.Gravity.ERROR));
			return telbetixTable;
		}
		
		// Columns are added only after the parameters pass, so a rejected request returns a table
		// holding just the message.
		telbetixTable.getColumnsMap().putAll(createColumnsMap());
		
		// Payload grows geometrically per round: start 100 and multiply 2 over 3 rounds give 100,
		// 200 and 400 characters, and all calls in a round share the same size.
		Integer payloadSize = payloadStart; 
		for (int i = 0; i < numTest; i++) {
			LOGGER.info("NumTest " + (i+1));
			if (!contemporary) {
				for (int j = 0; j < numCall; j++) {
					LOGGER.info("NumCall " + (j+1) + " with payloadSize " + payloadSize);
					// The id i * numCall + j is unique across rounds: with numCall 5, round 1,
					// call 2 gets 7.
					Map<String, TelbetixObject> row = callEchoAndFillRow(i*numCall+j, payloadSize, echoSleep, sessionManager.getLoocupSession(),
							provider);
					telbetixTable.addRow(row);
				}
			} else {
				// A new pool is created for each round; shutdown plus awaitTermination hold the
				// loop until this round ends or the 600 second wait runs out, before the payload
				// grows. Rows arrive in completion order, not by id.
				ExecutorService es = Executors.newCachedThreadPool();
				for (int j = 0; j < numCall; j++) {
					es.submit(new CallEchoThread(i*numCall+j, payloadSize, echoSleep, sessionManager.getLoocupSession(), provider, telbetixTable));
				}
				es.shutdown();
				try {
					es.awaitTermination(600, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					LOGGER.error("", e);
					telbetixMessages.add(createTelbeTixMessage("Interrupted exception in contemporary execution", "", 
							TelbetixMessageBuilder.Livello.LEV80, TelbeTixMessage.Gravity.ERROR));
				}
			}
			payloadSize *= multiply;
		}

        return telbetixTable;
    }

	private Map<String, TelbetixObject> callEchoAndFillRow(Integer id, Integer payloadSize, Integer echoSleep, 
			LoocupSession loocupSession, String provider) {
		// The start time is taken before payload generation and provider resolution, so TOTAL_TIME
		// covers more than the echo and read phases.
		long startTime = System.currentTimeMillis();	
		Map<String, TelbetixObject> row = new LinkedHashMap<>();
		ProviderResponse providerResponse = null;
		String result = null;
		Long invokeEchoTime = new Long(-1);
		Long readStreamTime = new Long(-1);
		// randomAlphanumeric yields ASCII letters and digits, so with an ASCII-compatible default
		// charset BYTES_SENT_SIZE equals payloadSize.
		String content = RandomStringUtils.randomAlphanumeric(payloadSize);
		Boolean httpsSelfSigned = false;
		try {
			// With no PROVIDER parameter, the session's provider and its self-signed HTTPS setting
			// are used; an explicit provider counts as self-signed exactly when it starts with
			// https.
			if (provider == null) {
				provider = loocupSession.getTelbetixProvider();
				httpsSelfSigned = loocupSession.getHTTPSSelfSigned();
			} else
				httpsSelfSigned = provider.startsWith("https") ? true : false;
			providerResponse = TelbetixProviderCall.invokeEcho(provider, content, id, echoSleep, httpsSelfSigned);
			// INVOKE_ECHO_TIME is the elapsed time reported by the provider response, measured
			// separately from the stream read below.
			invokeEchoTime = providerResponse.getElapsedTime();
			
			long startReadStreamTime = System.currentTimeMillis();
			result = readStringFromInputStream(providerResponse.getInputStream(), loocupSession.getCharset());
			long stopReadStreamTime = System.currentTimeMillis();
			readStreamTime = stopReadStreamTime - startReadStreamTime;
			LOGGER.debug("Read stream elapsed time: " + readStreamTime);
			
			long endTime = System.currentTimeMillis();
			row.put(IDN, new TelbetixObject("NR;;"+id));
			row.put(BYTES_SENT_SIZE, new TelbetixObject("NR;;"+content.toString().getBytes().length));
			row.put(START_TIME, new TelbetixObject(";;"+LocalDateTime.ofInstant(Instant.ofEpochMilli(startTime), ZoneId.systemDefault())));
			row.put(END_TIME, new TelbetixObject(";;"+LocalDateTime.ofInstant(Instant.ofEpochMilli(endTime), ZoneId.systemDefault())));
			row.put(TOTAL_TIME, new TelbetixObject("NR;;"+(endTime-startTime)));
			row.put(INVOKE_ECHO_TIME, new TelbetixObject("NR;;"+invokeEchoTime));
			row.put(READ_STREAM_TIME, new TelbetixObject("NR;;"+readStreamTime));
			row.put(BYTES_RECEIVED_SIZE, new TelbetixObject("NR;;"+result.toString().getBytes().length));
			// SUCCESS is true only when the echoed text equals the sent text exactly.
			row.put(SUCCESS, new TelbetixObject(";;"+(content.equals(result))));
		} catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
			LOGGER.error(e.getMessage());
		}
		return row;
	}
	
	// Reads the whole stream in the given charset, then closes it.
	private static String readStringFromInputStream(InputStream is, String charset) throws IOException,
			UnsupportedEncodingException {
		String result = IOUtils.toString(is, charset);
		is.close();
		return result;
	}

	private static Map<String, Column> createColumnsMap() {
		// A LinkedHashMap keeps these nine columns in the same order as the keys put into each
		// row.
		Map<String, Column> map = new LinkedHashMap<>();

		Column id = new Column(IDN);
		id.setText("Idn");
		id.setLun("10");
		map.put(IDN, id);
		
		Column bytesSentSize = new Column(BYTES_SENT_SIZE);
		bytesSentSize.setText("Bytes sent size");
		bytesSentSize.setLun("10");
		map.put(BYTES_SENT_SIZE, bytesSentSize);
		
		Column startTime = new Column(START_TIME);
		startTime.setText("Start time");
		startTime.setLun("10");
		map.put(START_TIME, startTime);
		
		Column endTime = new Column(END_TIME);
		endTime.setText("End time");
		endTime.setLun("10");
		map.put(END_TIME, endTime);
		
		Column totalTime = new Column(TOTAL_TIME);
		totalTime.setText("Total time");
		totalTime.setLun("10");
		map.put(TOTAL_TIME, totalTime);
		
		Column invokeEchoTime = new Column(INVOKE_ECHO_TIME);
		invokeEchoTime.setText("Invoke echo time");
		invokeEchoTime.setLun("10");
		map.put(INVOKE_ECHO_TIME, invokeEchoTime);

		Column readStreamTime = new Column(READ_STREAM_TIME);
		readStreamTime.setText("Read stream time");
		readStreamTime.setLun("10");
		map.put(READ_STREAM_TIME, readStreamTime);

		Column bytesReceivedSize = new Column(BYTES_RECEIVED_SIZE);
		bytesReceivedSize.setText("Bytes received size");
		bytesReceivedSize.setLun("10");
		map.put(BYTES_RECEIVED_SIZE, bytesReceivedSize);
		
		Column success = new Column(SUCCESS);
		success.setText("Success");
		success.setLun("10");
		map.put(SUCCESS, success);
		
		return map;
	}

	private static TelbeTixMessage createTelbeTixMessage(String message, String fullMessage, TelbetixMessageBuilder.Livello level,
			TelbeTixMessage.Gravity tipo) {
		// The level is stored through getValue() and the gravity by its enum constant name.
		TelbeTixMessage telbetixMessage = new TelbeTixMessage();
		telbetixMessage.setMessage(message);
		telbetixMessage.setLivello(level.getValue());
		telbetixMessage.setTipo(tipo.name());
		telbetixMessage.setFullMessage(fullMessage);
		return telbetixMessage;
	}
	
	
	// An inner class, so run can call the enclosing service's callEchoAndFillRow. It is submitted
	// to an executor as a Runnable, so getName() reports this Thread object's own name rather than
	// the pool worker's.
	class CallEchoThread extends Thread {
		private Integer id;
		private Integer payloadSize;
		private Integer echoSleep;
		private LoocupSession loocupSession;
		String provider;
		private TelbetixTable telbetixTable;
		
		public CallEchoThread(Integer id, Integer payloadSize, Integer echoSleep, LoocupSession loocupSession, 
				String provider, TelbetixTable telbetixTable) {
			this.id = id;
			this.payloadSize = payloadSize; 
			this.echoSleep = echoSleep;
			this.loocupSession = loocupSession;
			this.provider = provider;
			this.telbetixTable = telbetixTable;
		}
		
		@Override
		public void run() {
			LOGGER.info("Thread " + getName() + " begins...");
			Map<String, TelbetixObject> row = callEchoAndFillRow(id, payloadSize, echoSleep, loocupSession, provider);
			// addRow is called from several pool threads at once, so each add locks the shared
			// table.
			synchronized(telbetixTable) {
				telbetixTable.addRow(row);
			}
			LOGGER.info("Thread " + getName() + " ends...");
		}
	}
}
