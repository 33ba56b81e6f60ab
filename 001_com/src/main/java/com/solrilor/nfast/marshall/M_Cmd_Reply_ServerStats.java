/*
 * Carries the reply to ServerStats as a flags word followed by up to three optional sections:
 * timings1, status1 and totals1. Each flag bit decides whether its section is present. The
 * constructor, marshall and printout all test the bits in the same order, so a section appears on
 * the wire only when its bit is set, and always after the sections with lower bits.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ServerStats extends M_Cmd_Reply implements Marshallable {
	public static final int flags_timings1 = 1;
	public static final int flags_status1 = 2;
	public static final int flags_totals1 = 4;
	public long flags;
	// present only when flags_timings1 is set
	public M_ServerStatsTimings1 timings1;
	// present only when flags_status1 is set
	public M_ServerStatsStatus1 status1;
	// present only when flags_totals1 is set
	public M_ServerStatsTotals1 totals1;

	public M_Cmd_Reply_ServerStats() {
	}

	public M_Cmd_Reply_ServerStats(UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		super();
		// The flags word has to be read first because it decides which sections follow. For flags
		// 5, the constructor reads timings1 and then totals1, and leaves status1 null.
		this.flags = context.pullWord();
		if ((this.flags & flags_timings1) != 0) {
			this.timings1 = new M_ServerStatsTimings1(context);
		}
		if ((this.flags & flags_status1) != 0) {
			this.status1 = new M_ServerStatsStatus1(context);
		}
		if ((this.flags & flags_totals1) != 0) {
			this.totals1 = new M_ServerStatsTotals1(context);
		}
	}

	public void marshall(MarshallContext context) throws MarshallTypeError {
		marshall(context, -1);
	}

	public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
		if (tag != -1 && tag != M_Cmd.ServerStats) throw new MarshallTypeError("In M_Cmd_Reply_ServerStats tag not legal value: " + tag);
		context.stuffWord(this.flags);
		// The bits alone decide which sections are written. A set bit needs a non-null section,
		// while a section whose bit is clear is left out even when it is non-null.
		if ((this.flags & flags_timings1) != 0) {
			this.timings1.marshall(context);
		}
		if ((this.flags & flags_status1) != 0) {
			this.status1.marshall(context);
		}
		if ((this.flags & flags_totals1) != 0) {
			this.totals1.marshall(context);
		}
	}

	public void printout(PrintoutContext context) {
		context.print(".flags= ");
		if ((this.flags & flags_timings1) != 0) context.print("timings1 ");
		if ((this.flags & flags_status1) != 0) context.print("status1 ");
		if ((this.flags & flags_totals1) != 0) context.print("totals1 ");
		context.print(this.flags);
		context.println((""));
		if ((this.flags & flags_timings1) != 0) {
			context.pushIndent(".timings1");
			this.timings1.printout(context);
			context.popIndent();
		}
		if ((this.flags & flags_status1) != 0) {
			context.pushIndent(".status1");
			this.status1.printout(context);
			context.popIndent();
		}
		if ((this.flags & flags_totals1) != 0) {
			context.pushIndent(".totals1");
			this.totals1.printout(context);
			context.popIndent();
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Reply_ServerStats)) { return false; }
		M_Cmd_Reply_ServerStats p = (M_Cmd_Reply_ServerStats)o;
		// Sections are compared even when their bit is clear, so two replies that marshall
		// identically can still be unequal if one of them holds a section that is not written.
		if (this.flags != p.flags) { return false; }
		if (this.timings1 == null) {
			if (p.timings1 != null) return false;
		} else if (!this.timings1.equals(p.timings1)) { return false; }
		if (this.status1 == null) {
			if (p.status1 != null) return false;
		} else if (!this.status1.equals(p.status1)) { return false; }
		if (this.totals1 == null) {
			if (p.totals1 != null) return false;
		} else if (!this.totals1.equals(p.totals1)) { return false; }
		return true;
	}

	public int hashCode() {
		long hc = 0;
		hc = 31 * hc + this.flags;
		hc = 31 * hc + ((this.timings1 == null) ? 0 : this.timings1.hashCode());
		hc = 31 * hc + ((this.status1 == null) ? 0 : this.status1.hashCode());
		hc = 31 * hc + ((this.totals1 == null) ? 0 : this.totals1.hashCode());
		return (int)hc;
	}

}
