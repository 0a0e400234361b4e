package com.telbetix.monitor;

import com.telbetix.internalservices.InternalServicesUtils;
import com.telbetix.persistentmonitor.Trace;
import com.telbetix.service.Function;
import com.telbetix.service.FunctionDescription;
import com.telbetix.service.Service;
import com.telbetix.service.ServiceDescription;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.transformer.table.TelbetixTable;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * The reports of the session monitor's traces, as tables: of the current session, or of the
 * session named by P(SES(..)) ("all" for every session).
 */
@Service("JB_00_08")
@ServiceDescription("Report del monitor delle sessioni")
public class MonitorService implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private SessionMonitor sessionMonitor;

	@Function("TRC.LIS")
	@FunctionDescription("Le tracce, una riga ciascuna")
	public TelbetixTable traces(FUN f) {
		// session(f) reads the parameter each time it is called; both calls give the same.
		return TracesReportBuilder.build(sessionMonitor.findTraces(session(f)), "Traces " + session(f));
	}

	@Function("TRC.ELA")
	@FunctionDescription("I tempi di ogni fun WEBUP, PROVIDER e AS400, con differenze e totali")
	public TelbetixTable elaborated(FUN f) {
		// The times of the same traces, worked out by source.
		return TracesElabReportBuilder.build(sessionMonitor.findTraces(session(f)), "Times " + session(f));
	}

	@Function("FUN.RNK")
	@FunctionDescription("Le fun per numero di chiamate")
	public TelbetixTable ranking(FUN f) {
		// Each FUN once: its WEBUP time, not the requests' times nor the provider's for the same FUN.
		List<Trace> funs = sessionMonitor.findTraces(session(f)).stream()
				.filter(t -> MonitorConstants.TOTAL_FUN_FRAGMENT.equals(t.getFragment()) && MonitorSource.WEBUP.name().equals(t.getSource()))
				.collect(Collectors.toList());
		// Only the web app's TOTALFUN traces, so a FUN whose provider times were recovered is
		// still counted once.
		return FunRankingReportBuilder.build(funs, "Fun ranking " + session(f));
	}

	private String session(FUN f) {
		// Without SES, the current session's id is used.
		String session = InternalServicesUtils.getParametroParamValue(f, "SES", sessionMonitor.getSessionId());
		// A session with no request traced yet has no id; "" stands for it, since findTraces can't
		// take null.
		return session == null ? "" : session;
	}
}
