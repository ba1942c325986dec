/*
 * Models a task form as data whose JSON keys are mapped with Gson annotations: its ids, name, type
 * and route role, inform, sign and print flags, and a list of Field definitions. Instances are
 * built empty, copied from another form, or filled through setters. equals compares most scalar
 * properties and ignores the field list. Static helpers narrow a list of forms to programmable
 * types, with the type ids read from a comma-separated string in the "tasks_settings" preferences.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskForm extends BrasaRexObject {

    /**
     * Values of taskFormTypeId, the property that getProgrammableTaskForms filters on.
     */
    public static final int TASK_FORM_TYPE_ID_COMERCIAL = 1;
    public static final int TASK_FORM_TYPE_ID_TECNIC = 2;

    public static final int COMERCIAL_VISITA_TASK_FORM_ID = 4;
    public static final int COMERCIAL_LLAMADA_TASK_FORM_ID = 27;
    public static final int TECNIC_COSECHA_TASK_FORM_ID = 20;
    public static final int TECNIC_SEGUIMIENTO_TASK_FORM_ID = 25;
    public static final int TECNIC_NASCENCIA_TASK_FORM_ID = 24;
    public static final int TECNIC_OTROS_TASK_FORM_ID = 26;

    /**
     * Values of routeTaskFormTypeId tested by isRouteTypeMain, isRouteTypeStart and
     * isRouteTypeEnd; the default of 0 matches none of them.
     */
    public static final int ROUTE_TASK_FORM_TYPE_MAIN = 1;
    public static final int ROUTE_TASK_FORM_TYPE_START = 2;
    public static final int ROUTE_TASK_FORM_TYPE_END = 3;
    public static final int TEST_TASK_FORM_ID = 7;

    /**
     * Gson maps this property to the JSON key "task_form_id"; properties without the annotation
     * use their own names as keys.
     */
    @SerializedName("task_form_id")
    private int taskFormId;
    private String name;
    private String token;
    private String id;

    /**
     * Per-form field definitions. The copy constructor rebuilds each one, and equals does not look
     * at them.
     */
    private List<Field> fields;
    @SerializedName("task_form_type_id")
    private int taskFormTypeId;
    @SerializedName("route_task_form_type_id")
    private int routeTaskFormTypeId;
    @SerializedName("apply_to")
    private String applyTo;
    private boolean inform;
    private boolean sign;
    @SerializedName("need_print")
    private boolean needPrint;
    @SerializedName("report_name")
    private String reportName;
    @SerializedName("form_id")
    private int formId;

    @SerializedName("is_regular")
    private boolean isRegular;

    @SerializedName("is_programmable")
    private boolean isProgrammable;

    @SerializedName("is_restricted")
    private boolean isRestricted;

    private boolean selected;
    private String file;


    /**
     * Delegates with id 0 and an empty name, so a default-built form also gets every string set to
     * "" and an empty field list.
     */
    public TaskForm() {
        this(0, "");
    }

    /**
     * Every string starts as "" rather than null because equals calls equals on name, token,
     * reportName, id, applyTo and file. fields starts empty so the copy constructor can iterate
     * it.
     */
    public TaskForm(int taskFormId, String name) {
        this.taskFormId  = taskFormId;
        this.name = name;
        this.fields = new ArrayList<>();
        this.taskFormTypeId = 0;
        this.routeTaskFormTypeId = 0;
        this.sign = false;
        this.inform = false;
        this.needPrint = false;
        this.id = "";
        this.reportName = "";
        this.token = "";
        this.formId = 0;
        this.applyTo = "";
        this.isRegular = false;
        this.file = "";
        this.selected = false;
        this.isRestricted = false;
        this.isProgrammable = false;
    }

    /**
     * Each Field is rebuilt with new Field(field) into a new list, so adding or removing fields on
     * the copy leaves the source's list unchanged. selected is not assigned here, so a copy starts
     * unselected.
     */
    public TaskForm(TaskForm taskForm) {
        this.taskFormId = taskForm.taskFormId;
        this.name = taskForm.name;
        this.token = taskForm.token;
        this.reportName = taskForm.reportName;
        this.formId = taskForm.formId;
        this.inform = taskForm.inform;
        this.sign = taskForm.sign;
        this.needPrint = taskForm.needPrint;
        this.taskFormTypeId = taskForm.taskFormTypeId;
        this.routeTaskFormTypeId = taskForm.routeTaskFormTypeId;
        this.id = taskForm.id;
        this.applyTo = taskForm.applyTo;
        this.fields = new ArrayList<>();
        for (Field field : taskForm.getFields()) {
            this.fields.add(new Field(field));
        }
        this.isRegular = taskForm.isRegular;
        this.file = taskForm.file;
        this.isRestricted = taskForm.isRestricted;
        this.isProgrammable = taskForm.isProgrammable;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the ids, name, token, reportName, applyTo, file and the type, route, inform,
        // sign, needPrint and regular values. fields, selected, isRestricted and isProgrammable
        // are left out, so two forms that differ only in those compare equal.
        return obj instanceof TaskForm &&
                this.taskFormId == ((TaskForm)obj).taskFormId &&
                this.name.equals(((TaskForm) obj).name) &&
                this.token.equals(((TaskForm) obj).token) &&
                this.reportName.equals(((TaskForm) obj).reportName) &&
                this.id.equals(((TaskForm) obj).id) &&
                this.applyTo.equals(((TaskForm) obj).applyTo) &&
                this.formId == ((TaskForm) obj).formId &&
                this.taskFormTypeId == ((TaskForm) obj).taskFormTypeId &&
                this.routeTaskFormTypeId == ((TaskForm) obj).routeTaskFormTypeId &&
                this.inform == ((TaskForm) obj).inform &&
                this.sign == ((TaskForm) obj).sign &&
                this.needPrint == ((TaskForm) obj).needPrint &&
                this.isRegular == ((TaskForm) obj).isRegular &&
                this.file.equals(((TaskForm) obj).file);
    }

    /**
     * Keeps forms whose taskFormTypeId appears in programmableTypeIds, in the order of taskForms;
     * the Integer is unboxed, so values are compared, not references. Example: forms of types 1,
     * 3, 2 with ids [1, 2] give the first and third forms. A type id listed twice adds its forms
     * twice, because the inner loop does not stop at the first match.
     */
    public static List<TaskForm> getProgrammableTaskForms(List<TaskForm> taskForms, List<Integer> programmableTypeIds) {
        List<TaskForm> programmableTaskForms = new ArrayList<>();
        for (TaskForm taskForm : taskForms) {
            for (int i = 0; i < programmableTypeIds.size(); i++) {
                if (taskForm.getTaskFormTypeId() == programmableTypeIds.get(i)) programmableTaskForms.add(taskForm);
            }
        }
        return programmableTaskForms;
    }

    /**
     * Parses a comma-separated value such as "1,2" into [1, 2]; an absent or blank value gives an
     * empty list. Entries are not trimmed, so "1, 2" throws NumberFormatException on " 2".
     */
    public static List<Integer> getProgrammableTaskFormTypesFromSP(Context context) {
        List<Integer> programmableForms = new ArrayList<>();
        List<String> stringList;
        SharedPreferences sharedPreferences = context.getSharedPreferences("tasks_settings", Context.MODE_PRIVATE);
        String listString = sharedPreferences.getString("programmable_task_forms", "");
        if (!listString.trim().isEmpty()) {
            stringList = new ArrayList<>(Arrays.asList(listString.split(",")));
            for (int i = 0; i < stringList.size(); i++) {
                programmableForms.add(Integer.valueOf(stringList.get(i)));
            }
        }
        return programmableForms;
    }


    /**
     * Returns true as soon as any FieldResult in the response carries this form's taskFormId; an
     * empty result list gives false.
     */
    public boolean hasFieldResultsInResponse(Response response) {
        for (FieldResult fieldResult : response.getFieldResults()) {
            if (fieldResult.getTaskFormId() == taskFormId) return true;
        }
        return false;
    }

    public int getTaskFormId() {
        return taskFormId;
    }

    public void setTaskFormId(int taskFormId) {
        this.taskFormId = taskFormId;
    }

    /**
     * The base type identifies this object by taskFormId, widened to long.
     */
    @Override
    public long getCpObjectId() {
        return taskFormId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public boolean isInform() {
        return inform;
    }

    public void setInform(boolean inform) {
        this.inform = inform;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }
    public boolean isNeedPrint() {
        return needPrint;
    }
    public void setNeedPrint(boolean needPrint) {
        this.needPrint = needPrint;
    }

    public int getTaskFormTypeId() {
        return taskFormTypeId;
    }

    public void setTaskFormTypeId(int taskFormTypeId) {
        this.taskFormTypeId = taskFormTypeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplyTo() {
        return applyTo;
    }

    public void setApplyTo(String applyTo) {
        this.applyTo = applyTo;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public boolean isRegular() {
        return isRegular;
    }

    public void setRegular(boolean regular) {
        isRegular = regular;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * The base type's photo is this form's file value.
     */
    @Override
    public String getPhoto() {
        return file;
    }

    public boolean isProgrammable() {
        return isProgrammable;
    }

    public void setProgrammable(boolean programmable) {
        isProgrammable = programmable;
    }

    public boolean isRouteTypeMain() {
        return routeTaskFormTypeId == ROUTE_TASK_FORM_TYPE_MAIN;
    }

    public boolean isRouteTypeEnd() {
        return routeTaskFormTypeId == ROUTE_TASK_FORM_TYPE_END;
    }

    public boolean isRouteTypeStart() {
        return routeTaskFormTypeId == ROUTE_TASK_FORM_TYPE_START;
    }

    public boolean isRestricted() {
        return isRestricted;
    }

    public void setRestricted(boolean restricted) {
        isRestricted = restricted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
