/*
 * Pairs each operation outcome with its own small class, so a receiver can pick out the result it
 * wants by its Java type alone. Payloads include lists, single models, counts, booleans, or an
 * error code with a message. Many types also carry the MyActivity involved. Some types have no
 * fields at all and signal only through their type. Constructors store their arguments as given,
 * and getters return those same references, with no copying or validation.
 */
package com.brasarex.library.controller;

import android.webkit.ConsoleMessage;

import com.brasarex.library.model.Address;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.AttributeFilter;
import com.brasarex.library.model.Book;
import com.brasarex.library.model.CalendarEvent;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.CommDataClient;
import com.brasarex.library.model.CommDataTask;
import com.brasarex.library.model.CommercialData;
import com.brasarex.library.model.DashboardSummaryData;
import com.brasarex.library.model.Distributor;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.FavoriteList;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.OutboxTopModel;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.PortfolioFamily;
import com.brasarex.library.model.PortfolioStats;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.QueueResult;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.SalesData;
import com.brasarex.library.model.SalesDataRow;
import com.brasarex.library.model.SalesProductsData;
import com.brasarex.library.model.SettingsModel;
import com.brasarex.library.model.SynchroModule;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TimelineItem;

import java.util.List;

/**
 * A holder for the nested result types and nothing else; it has no state or behaviour of its own.
 * The annotation silences the IDE hint that the public members could have narrower access.
 */
@SuppressWarnings("WeakerAccess")
public class Events {

    /**
     * Being private, this constructor stops other classes from creating Events. The nested classes
     * are static, so creating one needs no Events instance.
     */
    private Events(){

    }

    //CORE
    public static class CoreLogEvent {

        /**
         * Held as the WebView console severity enum (values such as LOG, WARNING, ERROR), so a
         * level read from a ConsoleMessage can be passed through without mapping.
         */
        private ConsoleMessage.MessageLevel level;
        private String message;

        /**
         * Neither argument is checked, so a null level or message is stored and later returned as
         * null; readers that switch on the level must allow for that.
         */
        public CoreLogEvent(ConsoleMessage.MessageLevel level, String message) {
            this.level = level;
            this.message = message;
        }

        public ConsoleMessage.MessageLevel getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }
    }

    //AGGREGATORS
    public static class AggregatorSetUnitsResult {

        /**
         * Only a pass or fail flag is kept; no error code or message travels with it, so a
         * receiver cannot tell why setting units failed.
         */
        private boolean success;

        public AggregatorSetUnitsResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

    }

    /**
     * Wraps the FavoriteList created by the sender. The reference is kept, not copied, so later
     * edits to that list object are visible through the getter.
     */
    public static class NewFavoriteListResult {

        private FavoriteList favoriteList;

        public NewFavoriteListResult(FavoriteList favoriteList) {
            this.favoriteList = favoriteList;
        }

        public FavoriteList getFavoriteList() {
            return favoriteList;
        }
    }

    /**
     * Has the same payload type as NewFavoriteListResult. Only the class itself tells a save apart
     * from a creation, so handlers must be registered per type, not per payload.
     */
    public static class SaveFavoriteListResult {

        private FavoriteList favoriteList;

        public SaveFavoriteListResult(FavoriteList favoriteList) {
            this.favoriteList = favoriteList;
        }

        public FavoriteList getFavoriteList() {
            return favoriteList;
        }
    }

    /**
     * Has no fields: the type alone reports that a deletion finished. The receiver cannot learn
     * from it which list was removed, so it must reload or track that itself.
     */
    public static class DeleteFavoriteListResult {

    }

    public static class UpdateFavoriteListsListResult {

        /**
         * The whole list of favourite lists travels at once. Because the list is stored by
         * reference, any change the sender makes to it after posting is seen by every reader.
         */
        private List<FavoriteList> favoriteLists;

        public UpdateFavoriteListsListResult(List<FavoriteList> favoriteLists) {
            this.favoriteLists = favoriteLists;
        }

        public List<FavoriteList> getFavoriteLists() {
            return favoriteLists;
        }
    }

    //Section GetProductPrimary

    public static class GetProductPrimaryResult {

        /**
         * The activity reference travels with the result, which lets a receiver compare it with
         * its own activity before acting. While this object is reachable, that activity stays
         * reachable too.
         */
        private MyActivity myActivity;
        private ProductPrimary productPrimary;

        public GetProductPrimaryResult(MyActivity myActivity, ProductPrimary productPrimary) {
            this.myActivity = myActivity;
            this.productPrimary = productPrimary;
        }

        public ProductPrimary getProductPrimary() {
            return productPrimary;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    //Section Related
    public static class GetRelatedProductsResult {

        /**
         * Related items are typed as RelationType rather than ProductPrimary, unlike the
         * advanced-search and portfolio related-product results further down.
         */
        private MyActivity myActivity;
        private List<RelationType> relatedProducts;

        public GetRelatedProductsResult(MyActivity myActivity, List<RelationType> relatedProducts) {
            this.myActivity = myActivity;
            this.relatedProducts = relatedProducts;
        }

        public List<RelationType> getRelatedProducts() {
            return relatedProducts;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    /**
     * Its fields and getters match GetRelatedProductsResult exactly. The two differ only in type,
     * so a handler for one never receives the other.
     */
    public static class PreloadRelatedProductsResult {

        private MyActivity myActivity;
        private List<RelationType> relatedProducts;

        public PreloadRelatedProductsResult(MyActivity myActivity, List<RelationType> relatedProducts) {
            this.myActivity = myActivity;
            this.relatedProducts = relatedProducts;
        }

        public List<RelationType> getRelatedProducts() {
            return relatedProducts;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    //Section Portfolios
    public static class GetPortfoliosResult {

        private MyActivity myActivity;
        private List<Portfolio> portfolios;

        public GetPortfoliosResult(MyActivity myActivity, List<Portfolio> portfolios) {
            this.myActivity = myActivity;
            this.portfolios = portfolios;
        }

        public List<Portfolio> getPortfolios() {
            return portfolios;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    /**
     * The count comes separately from the portfolio list in GetPortfoliosResult. Nothing ties the
     * two together, so a count may not match the size of a list received earlier.
     */
    public static class GetPortfoliosCountResult {

        private MyActivity myActivity;
        /**
         * Stored as given with no range check, so zero and negative values pass through unchanged.
         */
        private int count;

        public GetPortfoliosCountResult(MyActivity myActivity, int count) {
            this.myActivity = myActivity;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    /**
     * A single portfolio plus the requesting activity. A null portfolio is accepted and returned
     * unchanged, because the constructor makes no check.
     */
    public static class GetPortfolioResult {

        private MyActivity myActivity;
        private Portfolio portfolio;

        public GetPortfolioResult(MyActivity myActivity, Portfolio portfolio) {
            this.myActivity = myActivity;
            this.portfolio = portfolio;
        }

        public Portfolio getPortfolio() {
            return portfolio;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    /**
     * Success and failure share this one type, unlike route activation, which uses separate
     * success and failure classes. A receiver has to look at the error fields to tell which case
     * it got.
     */
    public static class ActivatePortfolioResult {

        private MyActivity myActivity;
        private Portfolio portfolio;
        /**
         * No field marks success by itself. The meaning of each code value is not defined here, so
         * the sender and the receiver must agree on it.
         */
        private int errorCode;
        private String errorMessage;

        /**
         * All four values are assigned directly. For example, new ActivatePortfolioResult(a, p, 0,
         * null) yields getErrorCode() == 0 and getErrorMessage() == null, and the receiver gives
         * that pair its meaning.
         */
        public ActivatePortfolioResult(MyActivity myActivity, Portfolio portfolio, int errorCode, String errorMessage) {
            this.myActivity = myActivity;
            this.portfolio = portfolio;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public Portfolio getPortfolio() {
            return portfolio;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Unlike activation, inactivation carries no error code or message, only the activity and the
     * portfolio.
     */
    public static class InactivatePortfolioResult {

        private MyActivity myActivity;
        private Portfolio portfolio;

        public InactivatePortfolioResult(MyActivity myActivity, Portfolio portfolio) {
            this.myActivity = myActivity;
            this.portfolio = portfolio;
        }

        public Portfolio getPortfolio() {
            return portfolio;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    /**
     * Holds one portfolio reference. Which portfolio that is, the source or the new copy, is
     * decided by the sender; this class only stores it.
     */
    public static class DuplicatePortfolioResult {

        private MyActivity myActivity;
        private Portfolio portfolio;

        public DuplicatePortfolioResult(MyActivity myActivity, Portfolio portfolio) {
            this.myActivity = myActivity;
            this.portfolio = portfolio;
        }

        public Portfolio getPortfolio() {
            return portfolio;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    public static class RefreshPortfolios {

        /**
         * The flag is carried as given. This class gives no meaning to false; a receiver decides
         * whether a false value means skip the refresh.
         */
        private boolean refresh;

        public RefreshPortfolios(boolean refresh) {
            this.refresh = refresh;
        }

        public boolean isRefresh() {
            return refresh;
        }

    }

    public static class PortfolioMainProductsResult {

        /**
         * Families are typed as PortfolioFamily, the same type used by
         * GetPortfolioCorporatedFamilies. Only the class type separates main families from
         * corporated ones.
         */
        private List<PortfolioFamily> mainFamilies;

        public PortfolioMainProductsResult(List<PortfolioFamily> mainFamilies) {
            this.mainFamilies = mainFamilies;
        }

        public List<PortfolioFamily> getMainFamilies() {
            return mainFamilies;
        }
    }

    /**
     * Unlike most portfolio results, this one carries no MyActivity, so a receiver cannot check
     * which screen asked for it.
     */
    public static class PortfolioMainRelatedProductsResult {

        private List<ProductPrimary> products;

        public PortfolioMainRelatedProductsResult(List<ProductPrimary> products) {
            this.products = products;
        }

        public List<ProductPrimary> getProducts() {
            return products;
        }
    }

    public static class PortfolioRelatedRelatedProductsResult {

        private List<ProductPrimary> products;
        /**
         * The attributes list is stored apart from the products list. No link or equal length is
         * enforced between the two, so readers must not match them up by index unless the sender
         * does.
         */
        private List<Attribute> attributes;

        public PortfolioRelatedRelatedProductsResult(List<ProductPrimary> products, List<Attribute> attributes) {
            this.products = products;
            this.attributes = attributes;
        }

        public List<ProductPrimary> getProducts() {
            return products;
        }

        public List<Attribute> getAttributes() {
            return attributes;
        }
    }

    /**
     * Carries only the saved portfolio and no activity or error fields. A failed save cannot be
     * reported through this type.
     */
    public static class PortfolioSaveResult {

        private Portfolio portfolio;

        public PortfolioSaveResult(Portfolio portfolio) {
            this.portfolio = portfolio;
        }

        public Portfolio getPortfolio() {
            return portfolio;
        }

    }

    public static class CreatePortfolioBusinessVisitTaskResult {

        /**
         * These two fields have package access, so classes in this package can read or reassign
         * them directly, not only through the getters.
         */
        Task task;
        MyActivity myActivity;

        /**
         * The parameter order (activity, task) is the reverse of the field declaration order. The
         * types differ, so passing the arguments swapped fails to compile rather than mixing them
         * up.
         */
        public CreatePortfolioBusinessVisitTaskResult(MyActivity myActivity, Task task) {
            this.task = task;
            this.myActivity = myActivity;
        }

        public Task getTask() {
            return task;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    /**
     * Has the same shape as CreatePortfolioBusinessVisitTaskResult. Posting the wrong one of the
     * two compiles without complaint, and only the receiver registered for that type sees it.
     */
    public static class StartPortfolioBusinessVisitTaskResult {

        Task task;
        MyActivity myActivity;

        public StartPortfolioBusinessVisitTaskResult(MyActivity myActivity, Task task) {
            this.task = task;
            this.myActivity = myActivity;
        }

        public Task getTask() {
            return task;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    public static class GetPortfolioStatsResult {

        private MyActivity myActivity;
        /**
         * A single stats object for the requesting activity. A null value passes through
         * unchecked.
         */
        private PortfolioStats portfolioStats;

        public GetPortfolioStatsResult(MyActivity myActivity, PortfolioStats portfolioStats) {
            this.myActivity = myActivity;
            this.portfolioStats = portfolioStats;
        }

        public PortfolioStats getPortfolioStats() {
            return portfolioStats;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    /**
     * This type has no Result suffix and no MyActivity, unlike the other portfolio lookups. A
     * receiver gets the families without knowing which screen asked.
     */
    public static class GetPortfolioCorporatedFamilies {

        private List<PortfolioFamily> corporatedFamilies;

        public GetPortfolioCorporatedFamilies(List<PortfolioFamily> corporatedFamilies) {
            this.corporatedFamilies = corporatedFamilies;
        }

        /**
         * The getter name differs from the field name corporatedFamilies; both refer to the same
         * list reference.
         */
        public List<PortfolioFamily> getPortfolioCorporatedFamilies() {
            return corporatedFamilies;
        }
    }

    //Section AdvancedSearch
    public static class AdvancedSearchProductsResult {

        private MyActivity myActivity;
        /**
         * The products field has package access, unlike myActivity, so it can be replaced from
         * within this package without going through the constructor.
         */
        List<ProductPrimary> products;

        public AdvancedSearchProductsResult(MyActivity myActivity, List<ProductPrimary> products) {
            this.myActivity = myActivity;
            this.products = products;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

        public List<ProductPrimary> getProducts() {
            return products;
        }

    }

    public static class AdvancedSearchMediaResult {

        private MyActivity myActivity;
        /**
         * Media results are BrasaRexDocument items and are held with package access, like products
         * in the product search result above.
         */
        List<BrasaRexDocument> mediaFiles;

        public AdvancedSearchMediaResult(MyActivity myActivity, List<BrasaRexDocument> mediaFiles) {
            this.myActivity = myActivity;
            this.mediaFiles = mediaFiles;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

        public List<BrasaRexDocument> getMediaFiles() {
            return mediaFiles;
        }

    }

    public static class AdvancedSearchWriteExternalStorageResult {

        /**
         * Reports the outcome of a write-storage permission check as a single flag, with no detail
         * about which permission or why it was refused.
         */
        private boolean permissionGranted;

        public AdvancedSearchWriteExternalStorageResult(boolean permissionGranted) {
            this.permissionGranted = permissionGranted;
        }

        public boolean isPermissionGranted() {
            return permissionGranted;
        }
    }

    //History
    public static class GetSalesResult {

        private SalesData salesData;

        public GetSalesResult(SalesData salesData) {
            this.salesData = salesData;
        }

        public SalesData getSalesData() {
            return salesData;
        }
    }

    public static class GetSalesProductsResult {

        /**
         * Product-level sales come in their own model type, separate from the SalesData carried by
         * GetSalesResult.
         */
        private SalesProductsData salesProductsData;

        public GetSalesProductsResult(SalesProductsData salesProductsData) {
            this.salesProductsData = salesProductsData;
        }

        public SalesProductsData getSalesProductsData() {
            return salesProductsData;
        }
    }

    public static class GetCommercialDataResult {

        private CommercialData commercialData;

        public GetCommercialDataResult(CommercialData commercialData) {
            this.commercialData = commercialData;
        }

        public CommercialData getCommercialData() {
            return commercialData;
        }
    }

    public static class GetSummaryResult {

        private DashboardSummaryData dashboardSummaryData;

        public GetSummaryResult(DashboardSummaryData dashboardSummaryData) {
            this.dashboardSummaryData = dashboardSummaryData;
        }

        /**
         * The getter is named getChartSummaryData, yet it returns the DashboardSummaryData field;
         * callers must use this name, as there is no getDashboardSummaryData.
         */
        public DashboardSummaryData getChartSummaryData() {
            return dashboardSummaryData;
        }
    }

    public static class GetHistoryFamiliesResult {

        /**
         * History families are typed as Family, not PortfolioFamily, so code written for portfolio
         * family lists does not accept these without changes.
         */
        private List<Family> families;

        public GetHistoryFamiliesResult(List<Family> families) {
            this.families = families;
        }

        public List<Family> getFamilies() {
            return families;
        }
    }

    public static class GetHistoryProductsResult {

        /**
         * History products use Product, not the ProductPrimary type used by the search and
         * portfolio results.
         */
        private List<Product> products;

        public GetHistoryProductsResult(List<Product> products) {
            this.products = products;
        }

        public List<Product> getProducts() {
            return products;
        }
    }

    public static class GetCalendarPointsResult {

        /**
         * Calendar points arrive as CalendarEvent elements; an empty list and a null list are both
         * stored as given.
         */
        private List<CalendarEvent> calendarEvents;

        public GetCalendarPointsResult(List<CalendarEvent> calendarEvents) {
            this.calendarEvents = calendarEvents;
        }

        public List<CalendarEvent> getCalendarEvents() {
            return calendarEvents;
        }
    }

    //Section Tasks
    public static class GetDashboardTasksResult {

        /**
         * Elements are typed as BrasaRexObject. Reaching subtype members needs a cast, and
         * the list places no limit on which subtypes it holds.
         */
        private List<BrasaRexObject> tasks;

        /**
         * The list is stored by reference, with no check on its element subtypes.
         */
        public GetDashboardTasksResult(List<BrasaRexObject> tasks) {
            this.tasks = tasks;
        }

        public List<BrasaRexObject> getTasks() {
            return tasks;
        }

    }

    public static class GetDashboardTasksCountResult {

        /**
         * The count is sent apart from the tasks list. A receiver showing both must allow for a
         * count that differs from the list size.
         */
        private int count;

        public GetDashboardTasksCountResult(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

    }

    //Section Clients
    public static class GetDashboardClientsResult {

        /**
         * As with the tasks list, elements are typed as BrasaRexObject rather than ClientObject,
         * so a receiver needs an instanceof check or a cast to reach client members.
         */
        private List<BrasaRexObject> clients;

        public GetDashboardClientsResult(List<BrasaRexObject> clients) {
            this.clients = clients;
        }

        public List<BrasaRexObject> getClients() {
            return clients;
        }

    }

    public static class GetDashboardClientsCountResult {

        private int count;

        public GetDashboardClientsCountResult(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

    }

    public static class SaveTaskResult {

        Task task;
        MyActivity myActivity;

        /**
         * As in the portfolio task results, the activity comes first in the parameter list
         * although the task field is declared first.
         */
        public SaveTaskResult(MyActivity myActivity, Task task) {
            this.task = task;
            this.myActivity = myActivity;
        }

        public Task getTask() {
            return task;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    /**
     * Has no fields, so the receiver learns only that a delete finished, not which task was
     * removed.
     */
    public static class DeleteDashboardTaskResult {

    }

    //Section Responses
    public static class GetDashboardResponsesResult {

        /**
         * Unlike the dashboard task and client lists, responses are typed precisely as Response,
         * so no cast is needed.
         */
        private List<Response> responses;

        public GetDashboardResponsesResult(List<Response> responses) {
            this.responses = responses;
        }

        public List<Response> getResponses() {
            return responses;
        }

    }

    public static class GetDashboardResponsesCountResult {

        private int count;

        public GetDashboardResponsesCountResult(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

    }

    //Section Activity
    public static class GetDashboardCalendarActivityResult {

        private List<BrasaRexObject> notes;

        public GetDashboardCalendarActivityResult(List<BrasaRexObject> notes) {
            this.notes = notes;
        }

        /**
         * The getter is called getActivityNotes but returns the field named notes. The notes
         * themselves are still typed as BrasaRexObject.
         */
        public List<BrasaRexObject> getActivityNotes() {
            return notes;
        }

    }

    public static class GetDashboardCalendarActivityCountResult {

        private int count;

        public GetDashboardCalendarActivityCountResult(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

    }

    //Section Notes
    public static class GetDashboardCalendarNotesResult {

        /**
         * The same field name and type as in the activity result. Only the class type separates
         * calendar notes from calendar activity.
         */
        private List<BrasaRexObject> notes;

        public GetDashboardCalendarNotesResult(List<BrasaRexObject> notes) {
            this.notes = notes;
        }

        public List<BrasaRexObject> getNotes() {
            return notes;
        }

    }

    public static class GetDashboardCalendarNotesCountResult {

        private int count;

        public GetDashboardCalendarNotesCountResult(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

    }

    /**
     * These two creation results carry nothing. A receiver that needs the new item has to fetch it
     * again.
     */
    public static class NewDashboardCalendarActivityResult {

    }

    public static class NewDashboardCalendarNoteResult {

    }

    //Section CommData
    public static class GetCommDataClientResult {

        private CommDataClient commDataClient;

        public GetCommDataClientResult(CommDataClient commDataClient) {
            this.commDataClient = commDataClient;
        }

        /**
         * The getter's name ends in Result, but it returns the CommDataClient payload, not this
         * event object.
         */
        public CommDataClient getCommDataClientResult() {
            return commDataClient;
        }

    }

    public static class GetCommDataTaskResult {

        private CommDataTask commDataTask;

        public GetCommDataTaskResult(CommDataTask commDataTask) {
            this.commDataTask = commDataTask;
        }

        /**
         * The getter is named like the one in GetCommDataClientResult and likewise returns the
         * payload model.
         */
        public CommDataTask getCommDataTaskResult() {
            return commDataTask;
        }

    }

    /**
     * Unlike RefreshDashboardCalendar, this refresh signal has no flag; posting it at all is the
     * request.
     */
    public static class RefreshDashboardCommData {

    }

    //Section Calendar
    public static class RefreshDashboardCalendar {

        /**
         * Holds a plain flag. The meaning of false is left to the receiver.
         */
        private boolean refresh;

        public RefreshDashboardCalendar(boolean refresh) {
            this.refresh = refresh;
        }

        public boolean isRefresh() {
            return refresh;
        }

    }

    //Settings
    public static class GetSalesListResult {

        /**
         * The sales rows field has package access, so it can be reassigned within this package.
         */
        List<SalesDataRow> salesList;

        public GetSalesListResult(List<SalesDataRow> salesList) {
            this.salesList = salesList;
        }

        public List<SalesDataRow> getSalesList() {
            return salesList;
        }

    }

    public static class GetSettingsResult {

        private SettingsModel settings;

        public GetSettingsResult(SettingsModel settings) {
            this.settings = settings;
        }

        public SettingsModel getSettings() {
            return settings;
        }

    }

    public static class SynchronizeResult {

        /**
         * The list of sync modules comes from one synchronization. Its order and contents are set
         * by the sender.
         */
        private List<SynchroModule> synchroModules;

        public SynchronizeResult(List<SynchroModule> synchroModules) {
            this.synchroModules = synchroModules;
        }

        public List<SynchroModule> getSynchroModules() {
            return synchroModules;
        }

    }

    /**
     * Carries the same SettingsModel type as GetSettingsResult. The two are told apart only by
     * their class.
     */
    public static class UpdateSettingsSection {

        private SettingsModel settings;

        public UpdateSettingsSection(SettingsModel settings) {
            this.settings = settings;
        }

        public SettingsModel getSettings() {
            return settings;
        }

    }

    //Catalog
    public static class GetBooksResult {

        private List<Book> books;

        public GetBooksResult(List<Book> books) {
            this.books = books;
        }

        public List<Book> getBooks() {
            return books;
        }
    }

    public static class GetBookResult {

        /**
         * Holds a single book. A missing book reaches the receiver as null, since no check is
         * made.
         */
        private Book book;

        public GetBookResult(Book book) {
            this.book = book;
        }

        public Book getBook() {
            return book;
        }
    }

    /**
     * Uses the same boolean refresh pattern as the portfolio, project, outbox and route planner
     * refresh types.
     */
    public static class RefreshBook {

        private boolean refresh;

        public RefreshBook(boolean refresh) {
            this.refresh = refresh;
        }

        public boolean isRefresh() {
            return refresh;
        }

    }

    public static class GetBookFiltersResult {

        /**
         * Filters come as AttributeFilter elements, unlike the plain Attribute list in
         * PortfolioRelatedRelatedProductsResult.
         */
        private List<AttributeFilter> attributeFilters;

        public GetBookFiltersResult(List<AttributeFilter> attributeFilters) {
            this.attributeFilters = attributeFilters;
        }

        public List<AttributeFilter> getAttributeFilters() {
            return attributeFilters;
        }

    }

    //Projects
    public static class GetTimelineResult {

        private List<TimelineItem> elements;

        public GetTimelineResult(List<TimelineItem> elements) {
            this.elements = elements;
        }

        /**
         * The getter is named getTimeline and returns the field named elements.
         */
        public List<TimelineItem> getTimeline() {
            return elements;
        }

    }

    public static class GetTaskResult {

        private Task task;

        public GetTaskResult(Task task) {
            this.task = task;
        }

        public Task getTask() {
            return task;
        }

    }

    public static class GetNoteResult {

        private Note note;

        public GetNoteResult(Note note) {
            this.note = note;
        }

        public Note getNote() {
            return note;
        }

    }

    public static class GetProjectsResult {

        /**
         * Projects are held as Task objects; there is no separate project model.
         */
        private List<Task> projects;

        public GetProjectsResult(List<Task> projects) {
            this.projects = projects;
        }

        public List<Task> getProjects() {
            return projects;
        }

    }

    public static class GetProjectsCountResult {

        private int count;

        public GetProjectsCountResult(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

    }

    public static class SaveProjectResult {

        /**
         * The saved project is a Task held with package access, with no activity and no error
         * fields.
         */
        Task project;

        public SaveProjectResult(Task project) {
            this.project = project;
        }

        public Task getProject() {
            return project;
        }

    }

    public static class GetProjectCustomerResult {

        /**
         * The project customer is a ClientObject, the same type carried by GetClientOrderFamilies.
         */
        private ClientObject customer;

        public GetProjectCustomerResult(ClientObject customer) {
            this.customer = customer;
        }

        public ClientObject getCustomer() {
            return customer;
        }

    }

    public static class GetProjectResponsesResult {

        private List<Response> responses;

        public GetProjectResponsesResult(List<Response> responses) {
            this.responses = responses;
        }

        public List<Response> getResponses() {
            return responses;
        }

    }

    public static class GetProjectResponsesCountResult {

        /**
         * The count is independent of any response list, so it can differ from a list fetched
         * earlier.
         */
        private int count;

        public GetProjectResponsesCountResult(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

    }

    public static class GetProjectTaskFormFieldsResult {

        /**
         * Form fields for a project task; ResultGetFields carries the same List of Field under
         * another type.
         */
        private List<Field> fields;

        public GetProjectTaskFormFieldsResult(List<Field> fields) {
            this.fields = fields;
        }

        public List<Field> getFields() {
            return fields;
        }
    }

    public static class SetProjectResponseResult {

        /**
         * Package access, like response in ResultSetResponse, which has the same shape.
         */
        Response response;

        public SetProjectResponseResult(Response response) {
            this.response = response;
        }

        public Response getResponse() {
            return response;
        }
    }

    /**
     * Has the same payload type as GetProjectResponsesResult but is a separate type, so the two
     * handlers never see each other's data.
     */
    public static class GetProjectOrderResponses {

        private List<Response> responses;

        public GetProjectOrderResponses(List<Response> responses) {
            this.responses = responses;
        }

        public List<Response> getResponses() {
            return responses;
        }

    }

    public static class NewProjectOrder {

        /**
         * Holds the newly created Order. A null order is stored unchecked.
         */
        private Order order;

        public NewProjectOrder(Order order) {
            this.order = order;
        }

        public Order getOrder() {
            return order;
        }

    }

    public static class NewProjectAlternative {

        /**
         * Only a success flag; the new alternative itself is not returned.
         */
        private boolean success;

        public NewProjectAlternative(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

    }

    public static class RefreshProjects {

        private boolean refresh;

        public RefreshProjects(boolean refresh) {
            this.refresh = refresh;
        }

        public boolean isRefresh() {
            return refresh;
        }

    }

    public static class GetOrderFamilies {

        /**
         * Holds only an Order, with no family collection stored in this class.
         */
        private Order order;

        public GetOrderFamilies(Order order) {
            this.order = order;
        }

        public Order getOrder() {
            return order;
        }

    }

    //Orders
    public static class SubmitProjectOrder {

        /**
         * True or false as given; no error detail accompanies a failed submit.
         */
        private boolean submitted;

        public SubmitProjectOrder(boolean submitted) {
            this.submitted = submitted;
        }

        public boolean isSubmitted() {
            return submitted;
        }

    }

    public static class GetTaskOrders {

        /**
         * Orders here are typed as Order. GetOrdersResult holds them as BrasaRexObject instead.
         */
        private List<Order> orders;

        public GetTaskOrders(List<Order> orders) {
            this.orders = orders;
        }

        public List<Order> getOrders() {
            return orders;
        }

    }

    public static class SetProjectOrder {

        private Order order;

        public SetProjectOrder(Order order) {
            this.order = order;
        }

        public Order getOrder() {
            return order;
        }

    }

    public static class GetClientOrderFamilies {

        /**
         * Holds only the client, with no family list stored here.
         */
        private ClientObject client;

        public GetClientOrderFamilies(ClientObject client) {
            this.client = client;
        }

        public ClientObject getClient() {
            return client;
        }

    }

    public static class CopyProjectOrder {

        /**
         * The meaning of the code is not defined in this class, and zero or negative values pass
         * through unchanged.
         */
        private int code;

        public CopyProjectOrder(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * These two order results have no fields; the type alone reports that removal or reopening
     * finished.
     */
    public static class RemoveProjectOrder {

    }

    public static class ReopenProjectOrder {

    }

    public static class GetOutboxResult {

        private MyActivity myActivity;
        /**
         * A single outbox together with the activity that asked for it; neither is checked for
         * null.
         */
        private OutboxObject outboxObject;

        public GetOutboxResult(MyActivity myActivity, OutboxObject outboxObject) {
            this.myActivity = myActivity;
            this.outboxObject = outboxObject;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

        public OutboxObject getOutboxObject() {
            return outboxObject;
        }

    }

    public static class RefreshOutboxes {

        /**
         * The same flag pattern as the other refresh types.
         */
        private boolean refresh;

        public RefreshOutboxes(boolean refresh) {
            this.refresh = refresh;
        }

        public boolean isRefresh() {
            return refresh;
        }

    }

    public static class GetOutboxesResult {

        private MyActivity myActivity;
        /**
         * The outbox list is paired with its activity. The count arrives separately in
         * GetOutboxesCountResult.
         */
        private List<OutboxObject> outboxes;

        public GetOutboxesResult(MyActivity myActivity, List<OutboxObject> outboxes) {
            this.myActivity = myActivity;
            this.outboxes = outboxes;
        }

        public List<OutboxObject> getOutboxes() {
            return outboxes;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    public static class GetOutboxesCountResult {

        private MyActivity myActivity;
        private int count;

        public GetOutboxesCountResult(MyActivity myActivity, int count) {
            this.myActivity = myActivity;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    public static class NewOutboxResult {

        /**
         * Unlike the other outbox results, this one carries no activity.
         */
        private OutboxObject outbox;

        public NewOutboxResult(OutboxObject outbox) {
            this.outbox = outbox;
        }

        public OutboxObject getOutbox() {
            return outbox;
        }

    }

    public static class DeleteOutboxResult {

        /**
         * Has no outbox field, only the activity, so the receiver cannot tell which outbox was
         * deleted.
         */
        private MyActivity myActivity;

        public DeleteOutboxResult(MyActivity myActivity) {
            this.myActivity = myActivity;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    public static class GetOutboxTopProductsResult {

        private MyActivity myActivity;
        /**
         * Has the same fields as GetOutboxTopFilesResult. Products and files are told apart only
         * by the class.
         */
        private OutboxTopModel outboxTopModel;

        public GetOutboxTopProductsResult(MyActivity myActivity, OutboxTopModel outboxTopModel) {
            this.myActivity = myActivity;
            this.outboxTopModel = outboxTopModel;
        }

        public OutboxTopModel getOutboxTopModel() {
            return outboxTopModel;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    public static class GetOutboxTopFilesResult {

        private MyActivity myActivity;
        private OutboxTopModel outboxTopModel;

        public GetOutboxTopFilesResult(MyActivity myActivity, OutboxTopModel outboxTopModel) {
            this.myActivity = myActivity;
            this.outboxTopModel = outboxTopModel;
        }

        public OutboxTopModel getOutboxTopModel() {
            return outboxTopModel;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    public static class GetRoutesPlanner {

        /**
         * Routes are typed as BrasaRexObject, not Route. Reaching Route members needs a cast.
         */
        private List<BrasaRexObject> routes;

        /**
         * Stores the route list by reference, with no element type check.
         */
        public GetRoutesPlanner(List<BrasaRexObject> routes) {
            this.routes = routes;
        }

        public List<BrasaRexObject> getRoutes() {
            return routes;
        }

    }

    /**
     * These three route-history results have no fields; each reports completion through its type
     * alone.
     */
    public static class GenerateRSHResult {

    }

    public static class DeleteRSHResult {

    }

    public static class RouteStatusHistoryUpdated {

    }

    public static class ResultActivateRouteSuccess {

        /**
         * Success and failure of route activation are separate types, so a receiver for this one
         * never sees an error code.
         */
        private Route route;

        public ResultActivateRouteSuccess(Route route) {
            this.route = route;
        }

        public Route getRoute() {
            return route;
        }

    }

    public static class ResultActivateRouteFailed {

        private int errorCode;
        private String errorMessage;

        /**
         * Both values are stored as given. A receiver gets no route here and must rely on the code
         * and message.
         */
        public ResultActivateRouteFailed(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

    }

    public static class InitRouteTask {

        Task task;
        MyActivity myActivity;

        /**
         * Parameter order is activity then task; the fields have package access.
         */
        public InitRouteTask(MyActivity myActivity, Task task) {
            this.task = task;
            this.myActivity = myActivity;
        }

        public Task getTask() {
            return task;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }


    }

    public static class EndRouteTask {

        Task task;
        MyActivity myActivity;

        /**
         * Has the same shape as InitRouteTask. Only the class tells the start of a route task from
         * its end.
         */
        public EndRouteTask(MyActivity myActivity, Task task) {
            this.task = task;
            this.myActivity = myActivity;
        }

        public Task getTask() {
            return task;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    public static class ResultGetFields {

        /**
         * The same payload as GetProjectTaskFormFieldsResult, held with package access.
         */
        List<Field> fields;

        public ResultGetFields(List<Field> fields) {
            this.fields = fields;
        }

        public List<Field> getFields() {
            return fields;
        }

    }

    public static class ResultSetResponse {

        Response response;

        public ResultSetResponse(Response response) {
            this.response = response;
        }

        public Response getResponse() {
            return response;
        }

    }

    /**
     * Has no fields: the type alone signals that a transmission was created.
     */
    public static class ResultCreateTransmission {

    }

    public static class ResultGetRouteAddresses {

        /**
         * Has the same shape as ResultGetAddresses; route addresses and general addresses are
         * separated only by type.
         */
        List<Address> addresses;

        public ResultGetRouteAddresses(List<Address> addresses) {
            this.addresses = addresses;
        }

        public List<Address> getAddresses() {
            return addresses;
        }

    }

    public static class ResultGetAddresses {

        List<Address> addresses;

        public ResultGetAddresses(List<Address> addresses) {
            this.addresses = addresses;
        }

        public List<Address> getAddresses() {
            return addresses;
        }

    }

    public static class ResultGetAddressesCount {

        /**
         * The address count is sent apart from the address list, and no link between them is
         * enforced.
         */
        private int count;

        public ResultGetAddressesCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

    }

    /**
     * These three route results have no fields, so the receiver learns nothing about which address
     * or route was affected.
     */
    public static class ResultAssignAddressToRoute {

    }

    public static class ResultDeassignAddressToRoute {

    }

    public static class ResultDeleteRoute {

    }

    public static class ResultCreateEditRoute {

        /**
         * A single Route is used for both create and edit, and nothing here records which of the
         * two happened.
         */
        private Route route;

        public ResultCreateEditRoute(Route route) {
            this.route = route;
        }

        public Route getRoute() {
            return route;
        }

    }

    public static class RefreshRoutePlanner {

        private boolean refresh;

        public RefreshRoutePlanner(boolean refresh) {
            this.refresh = refresh;
        }

        public boolean isRefresh() {
            return refresh;
        }

    }

    public static class GetCheckRoutes {

        /**
         * Check routes are typed as BrasaRexObject like the planner routes, so Route members need
         * a cast.
         */
        private List<BrasaRexObject> routes;

        public GetCheckRoutes(List<BrasaRexObject> routes) {
            this.routes = routes;
        }

        public List<BrasaRexObject> getRoutes() {
            return routes;
        }

    }

    public static class GetOrdersResult {

        private MyActivity myActivity;
        /**
         * Orders are typed as BrasaRexObject, not Order, unlike GetTaskOrders.
         */
        private List<BrasaRexObject> orders;

        /**
         * The activity and the list are stored as given; an empty list and null are both passed
         * through.
         */
        public GetOrdersResult(MyActivity myActivity, List<BrasaRexObject> orders) {
            this.myActivity = myActivity;
            this.orders = orders;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

        public List<BrasaRexObject> getOrders() {
            return orders;
        }

    }

    public static class GetDistributorsResult {

        private MyActivity myActivity;
        private List<Distributor> distributorList;

        public GetDistributorsResult(MyActivity myActivity, List<Distributor> distributorList) {
            this.myActivity = myActivity;
            this.distributorList = distributorList;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

        public List<Distributor> getDistributorList() {
            return distributorList;
        }

    }

    public static class GetDistributorsCountResult {

        private MyActivity myActivity;
        /**
         * A count for the distributor list, sent with the activity but apart from the list itself.
         */
        private int count;

        public GetDistributorsCountResult(MyActivity myActivity, int count) {
            this.myActivity = myActivity;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

    }

    public static class ResultQueueEvent {

        /**
         * The updating flag and the queue result are independent. A true flag with a null result
         * is stored as is.
         */
        private boolean updating;
        private QueueResult queueResult;

        /**
         * No null check is made, so a null QueueResult is stored and returned unchanged.
         */
        public ResultQueueEvent(boolean updating, QueueResult queueResult) {
            this.updating = updating;
            this.queueResult = queueResult;
        }

        public boolean isUpdating() {
            return updating;
        }

        public QueueResult getQueueResult() {
            return queueResult;
        }

    }
}
