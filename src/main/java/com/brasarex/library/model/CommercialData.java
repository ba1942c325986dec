/*
 * Groups the sales, clients and tasks summaries of the commercial dashboard, and each one starts
 * as a new empty instance. isEmpty is true only when all three summaries report empty, so a single
 * non-empty summary makes the whole object non-empty.
 */
package com.brasarex.library.model;

public class CommercialData extends BrasaRexObject {
	

	private CommDataSummarySales sales = new CommDataSummarySales();
	
	private CommDataSummaryClients clients = new CommDataSummaryClients();
	
	private CommDataSummaryTasks tasks = new CommDataSummaryTasks();
	
	
	public boolean isEmpty() {
		return sales.isEmpty() && clients.isEmpty() && tasks.isEmpty();
	}
	
	public CommDataSummarySales getSales() {
		return sales;
	}

	public void setSales(CommDataSummarySales sales) {
		this.sales = sales;
	}

	public CommDataSummaryClients getClients() {
		return clients;
	}

	public void setClients(CommDataSummaryClients clients) {
		this.clients = clients;
	}

	public CommDataSummaryTasks getTasks() {
		return tasks;
	}

	public void setTasks(CommDataSummaryTasks tasks) {
		this.tasks = tasks;
	}

}
