/*
 * Groups a client's commercial data as Gson parses it: quantity rows, ranking tables and client
 * types. isEmpty reports no data only when all three lists are empty.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommDataClient extends BrasaRexObject {

    private List<CommDataClientRow> quantity = new ArrayList<>();
    private List<CommDataClientTable> rankings = new ArrayList<>();
    @SerializedName("client_types")
    private List<ClientType> clientTypes = new ArrayList<>();

    public List<CommDataClientRow> getQuantity() {
        return quantity;
    }

    public void setQuantity(List<CommDataClientRow> quantity) {
        this.quantity = quantity;
    }

    public List<ClientType> getClientTypes() {
        // A null list, such as a JSON null, comes back as a fresh empty list; additions to that
        // list are not kept.
        return clientTypes == null ? new ArrayList<ClientType>() : clientTypes;
    }

    public List<CommDataClientTable> getRankings() {
        return rankings;
    }

    public void setRankings(List<CommDataClientTable> rankings) {
        this.rankings = rankings;
    }

    public void setClientTypes(List<ClientType> clientTypes) {
        this.clientTypes = clientTypes;
    }

    public boolean isEmpty() {
        // Reads the fields directly rather than through the null-safe getter, so all three lists
        // must be non-null here.
        return quantity.isEmpty() && clientTypes.isEmpty() && rankings.isEmpty();
    }
}
