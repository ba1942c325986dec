/*
 * Builds Family trees either from family JSON plus per-family XML files already stored under the
 * app's files path, or from lists of objCategories. The constructor reads code and catalog from
 * the "sessio" preferences to fix the family XML folder. parseFamily then walks the JSON through
 * its subfamilies. For each family, parseFamilyModules opens <id>.xml, keeps the modules named
 * "docs", and turns each one into a DocumentsModule holding BrasaRexDocument entries. The static
 * methods build a tree from objCategories, assigning indentation depths and optionally dropping
 * non-searchable branches.
 */
package com.brasarex.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasarex.library.controller.CpActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.DocumentsModule;
import com.brasarex.library.model.Family;
import com.brasarex.library.myclass.objCategories;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Provides families and documents from already-downloaded XMLs
 */
public class FamilyParser {

	public static final String PRODUCT_VIEW_DEFAULT = "product_view_default";
	private final static String DOC = "doc";
	private final static String DOCS = "docs";
	private final static String FILE = "file";
	private final static String FILEBG = "filebg";
	private final static String DESCRIPTION = "description";
	private final static String PARENT_ID = "parent_id";
	private final static String SUBFAMILIES = "subfamilies";
	private final static String NAME_XML = "name";
	/**
	 * The module name matched in the XML; it has the same text as the DOCS element tag.
	 */
	private final static String DOCUMENTS_MODULE_NAME = "docs";
	private static final String AVAILABLE = "available";
	private static final String LOG_TAG = "FamilyParser";
	private static final String NAME = "name";
	private static final String FAMILY_ID = "family_id";
	private static final String FILENAME = "filename";
	private static final String THUMB = "thumb";
	private static final String SRC = "src";
	private static final String POSITION = "position";
	private static final String EXTENSION = "extension";
	private static final String TAGS = "tags";
	private static final String SHARE = "share";
	private static final String SEARCHABLE = "searchable";
	private static final String PRODUCTS = "products";
	private static final String MODULE = "module";
	private static final String ID = "id";
	private static final String TOKEN = "token";
	private static final String DISPLAY = "display";
	private static final String ICON = "icon";
	/**
	 * A JSON value equal to the text "null" is treated as absent and stored as an empty string.
	 */
	private static final String NULL = "null";

	/**
	 * Supplies the shared preferences and the files root that pathToFamily is appended to.
	 */
	private CpActivity cpActivity;
	private String pathToFamily;
	private String code;
	private String catalog;


	public FamilyParser(CpActivity cpActivity){
		this.cpActivity = cpActivity;

		final String SESSIO = "sessio";
		final String CODE = "code";
		final String CATALOG = "catalog";
		SharedPreferences prefs = cpActivity.getSharedPreferences(SESSIO, Context.MODE_PRIVATE);
		code = prefs.getString(CODE,"");
		catalog = prefs.getString(CATALOG,"");
		// For example, code "A1" and catalog "7" give "/brasaRex/A1/xmls/7/family/" when the
		// separator is "/"; parseFamilyModules prefixes this with cpActivity.getFilesPath().
		pathToFamily = "/brasaRex/"+code+File.separator+"xmls"+File.separator+catalog+"/family/";
	}

	/**
	 * Returns a parsed brasaRex.library.model.Family object from its JSON text
	 * @param familyJSON JSON text with the family
	 * @return A Family object parsed from the JSON, or an empty Family if it could not be parsed
	 */
	public Family parseFamily(String familyJSON){
		// A JSONException thrown anywhere in the tree, including inside a nested subfamily,
		// discards the whole result, and an empty Family is returned instead.
		LogCp.d(LOG_TAG,"Parsing family...");

		Family family = new Family();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(familyJSON);
			family = parseFamily(jsonObject);
		} catch (JSONException e) {
			LogCp.e(LOG_TAG, "Error parsing family json", e);
		}
		return family;
	}

	/**
	 * family_id, name and subfamilies are required: getInt, getString and getJSONArray throw
	 * JSONException when they are missing, which ends the whole parse.
	 */
	private Family parseFamily(JSONObject jsonObject) throws JSONException {
		Family family = new Family();
		family.setId(jsonObject.getInt(FAMILY_ID));
		family.setName(jsonObject.getString(NAME_XML));
		family.setFile(jsonObject.has(FILE)? jsonObject.getString(FILE) : "");
		family.setFileBg(jsonObject.has(FILEBG)&&!jsonObject.getString(FILEBG).equals(NULL)? jsonObject.getString(FILEBG) : "");

		// An absent, empty or "null" parent_id becomes 0 with a warning. Any other value goes to
		// getInt, which throws if the value is not numeric.
		if(jsonObject.has(PARENT_ID)&&!jsonObject.getString(PARENT_ID).isEmpty()&&!jsonObject.getString(PARENT_ID).equalsIgnoreCase(NULL)){
			family.setParentId(jsonObject.getInt(PARENT_ID));
		} else {
			LogCp.w(LOG_TAG,"Family Parent ID format incorrect. Must be a valid int");
			family.setParentId(0);
		}

		if(jsonObject.has(SEARCHABLE)){
			// Only the texts "false" and "0" clear the flag; any other value leaves the Family's
			// own setting untouched.
			if(jsonObject.getString(SEARCHABLE).equals("false") || jsonObject.getString(SEARCHABLE).equals("0")){
				family.setSearchable(false);
			}
		}
		// Check if the family has products
		if(jsonObject.has(PRODUCTS)){
			// Only the presence of the products key is checked; its content is never read.
			family.setHasProducts(true);
		}
		family.setDescription(jsonObject.has(DESCRIPTION) && !jsonObject.getString(DESCRIPTION).equals(NULL)? jsonObject.getString(DESCRIPTION) : "");

		family.setToken(jsonObject.has(TOKEN) && !jsonObject.getString(TOKEN).equals(NULL)? jsonObject.getString(TOKEN) : "");
		family.setDisplay(jsonObject.has(DISPLAY) && !jsonObject.getString(DISPLAY).equals(NULL)? jsonObject.getString(DISPLAY) : "");
		family.setDisplayProducts(jsonObject.has(PRODUCT_VIEW_DEFAULT) && !jsonObject.getString(PRODUCT_VIEW_DEFAULT).equals(NULL)? jsonObject.getString(PRODUCT_VIEW_DEFAULT) : "");
		family.setFileIcon(jsonObject.has(ICON) && !jsonObject.getString(ICON).equals(NULL)? jsonObject.getString(ICON) : "");
		// Recursion is depth-first: each subfamily is fully parsed, including its own XML modules,
		// before it is added to this family.
		JSONArray jsonSubFamilies = jsonObject.getJSONArray(SUBFAMILIES);
		for(int i = 0 ; i < jsonSubFamilies.length() ; i++){
			JSONObject jsonSubFamily = jsonSubFamilies.getJSONObject(i);
			family.addChild(parseFamily(jsonSubFamily));
		}

		// Parse the Family XML
		parseFamilyModules(family);
		return family;
	}

	private void parseFamilyModules(Family parentFamily) {
		// For family id 12 this is pathToFamily + "12.xml".
		String pathToXML = pathToFamily+parentFamily.getId()+".xml";
		LogCp.d(LOG_TAG,"Path to family XML: "+pathToXML);
		File xmlFile = new File(cpActivity.getFilesPath()+pathToXML);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// A missing file surfaces here as an IOException, which the last catch handles.
			Document doc = builder.parse(xmlFile);
			doc.getDocumentElement().normalize();
			NodeList modules = doc.getElementsByTagName(MODULE);
			LogCp.d(LOG_TAG, "Family Modules: "+modules.getLength());

			for(int i = 0 ; i < modules.getLength() ; i ++){
				Element module = (Element) modules.item(i);
				String moduleName = module.getAttribute(NAME);
				// Only modules whose name attribute equals "docs" are kept; all others are
				// skipped.
				if(moduleName.equals(DOCUMENTS_MODULE_NAME)){
					LogCp.d(LOG_TAG,"Parsing documents module...");
					DocumentsModule documentsModule = parseDocumentsModule(module);
					parentFamily.getDocumentsModules().add(documentsModule);
				}
			}
			// Sorting runs once, after every docs module has been added.
			parentFamily.sortDocumentsModule();

		} catch (ParserConfigurationException e) {
			LogCp.e(LOG_TAG,"Error parsing family xml (configuration)",e);
		} catch (SAXException e) {
			LogCp.e(LOG_TAG,"Error parsing family xml (sax)",e);
		} catch (IOException e) {
			// A missing family XML means the family has no modules
			LogCp.w(LOG_TAG, "Family "+parentFamily.getName()+" has no modules");
		}
	}

	/**
	 * The id attribute and the position text must parse as integers. A failure throws an unchecked
	 * exception, which passes through parseFamilyModules because its catch blocks handle only
	 * configuration, SAX and IO errors.
	 */
	private DocumentsModule parseDocumentsModule(Element documentsModuleElement) {
		DocumentsModule documentsModule = new DocumentsModule();
		if(documentsModuleElement.getNodeType() == Node.ELEMENT_NODE){
			documentsModule.setId(Integer.parseInt(documentsModuleElement.getAttribute(ID)));
			documentsModule.setPosition(Integer.parseInt(
					((Element) documentsModuleElement.
							getElementsByTagName(POSITION).
							item(0)).
							getChildNodes().
							item(0).getNodeValue()
			));
			// getElementsByTagName searches all descendants, so this takes the first "name"
			// element anywhere under the module in document order; the position and description
			// lookups behave the same way.
			Element elementName = ((Element) documentsModuleElement.
					getElementsByTagName(NAME).item(0));
			if(elementName != null && elementName.hasChildNodes()){
				documentsModule.setName(elementName.getChildNodes().item(0).getNodeValue());
			} else {
				LogCp.w(LOG_TAG,"DocumentsModule name is not defined!");
				documentsModule.setName("");
			}
			// The module thumbnail is read from the thumb attribute of that name element and is
			// empty when there is no name element.
			documentsModule.setThumb(elementName != null ? elementName.getAttribute(THUMB) : "");
			Element description = ((Element) documentsModuleElement.getElementsByTagName(DESCRIPTION).item(0));
			if(description != null && description.hasChildNodes()){
				documentsModule.setDescription(documentsModuleElement.
						getElementsByTagName(DESCRIPTION).
						item(0).getChildNodes().
						item(0).getNodeValue());
			} else {
				LogCp.w(LOG_TAG,"DocumentsModule description is not defined!");
				documentsModule.setDescription("");
			}
			// The module must contain a docs element. Its doc descendants are added in document
			// order and then sorted.
			Element docs = ((Element) documentsModuleElement.getElementsByTagName(DOCS).item(0));
			NodeList documentsNodeList = docs.getElementsByTagName(DOC);
			LogCp.d(LOG_TAG, "Documents in document module: "+documentsNodeList.getLength());
			for(int i = 0 ; i < documentsNodeList.getLength() ; i++){
				Element documentElement = ((Element) documentsNodeList.item(i));
				BrasaRexDocument documentFromXml =
						parseDocument(documentElement);
				documentsModule.getDocuments().add(documentFromXml);
			}
			documentsModule.sortDocuments();
		}
		return documentsModule;
	}

	/**
	 * Reads a single doc element's attributes. Any missing text attribute becomes an empty string
	 * and a missing id or position becomes 0, while a present but non-numeric id or position
	 * throws NumberFormatException.
	 */
	public BrasaRexDocument parseDocument(Element documentElement){
		LogCp.d(LOG_TAG,"Parsing document...");
		String extension = documentElement.hasAttribute(EXTENSION)? documentElement.getAttribute(EXTENSION) : "";
		int type = 0;
		// The type is chosen by case-sensitive extension: "mp4" or "mov" gives 2, "png" or "jpg"
		// gives 1, and anything else, including "JPG", stays 0.
		if(extension.equals("mp4") || extension.equals("mov")){
			type = 2;
		} else {
			if(extension.equals("png") || extension.equals("jpg")){
				type = 1;
			}
		}
		BrasaRexDocument brasaRexDocument = new BrasaRexDocument(type);
		brasaRexDocument.setId(documentElement.hasAttribute(ID)? Integer.valueOf(documentElement.getAttribute(ID)) : 0);
		brasaRexDocument.setFileName(documentElement.hasAttribute(FILENAME)? documentElement.getAttribute(FILENAME) : "");
		brasaRexDocument.setExtension(extension);
		brasaRexDocument.setThumb(documentElement.hasAttribute(THUMB)? documentElement.getAttribute(THUMB) : "");
		brasaRexDocument.setPath(documentElement.hasAttribute(SRC)? documentElement.getAttribute(SRC) : "");
		brasaRexDocument.setName(documentElement.hasAttribute(NAME)? documentElement.getAttribute(NAME) : "");
		brasaRexDocument.setPosition(documentElement.hasAttribute(POSITION)? Integer.valueOf(documentElement.getAttribute(POSITION)) : 0);
		brasaRexDocument.setDescription(documentElement.hasAttribute(DESCRIPTION)? documentElement.getAttribute(DESCRIPTION) : "");
		brasaRexDocument.setAvailable(documentElement.hasAttribute(AVAILABLE)? documentElement.getAttribute(AVAILABLE) : "");
		// Any value other than "0" enables sharing; when the attribute is absent, setShare is not
		// called.
		if(documentElement.hasAttribute(SHARE)){
			LogCp.d(LOG_TAG,"Document has share!: "+documentElement.getAttribute(SHARE));
			brasaRexDocument.setShare(!documentElement.getAttribute(SHARE).equals("0"));
		}
		if(documentElement.hasAttribute(TAGS)){
			String tags = documentElement.getAttribute(TAGS);
			if(!tags.isEmpty()){
				LogCp.d(LOG_TAG,"Getting document tags: "+tags);
				// For example, "red, blue ,green" adds "red", "blue" and "green", while "a,,b"
				// also adds an empty tag between them.
				String[] tagsArray = tags.split(",");
				for (String aTagsArray : tagsArray) {
					brasaRexDocument.getTags().add(aTagsArray.trim());
				}
			}

		}
		return brasaRexDocument;
	}

	/**
	 * The root gets indentation -1, so top-level families get 0 and each level below adds 1. When
	 * searchable is true, non-searchable families are dropped with their whole subtree; when
	 * false, every family is kept.
	 */
	public static Family parseParentFamilyFromObjCategories(List<objCategories> objCategoriesList, boolean searchable){
		Family parentFamily = new Family();
		parentFamily.setIndentation(-1);
		LogCp.d("FamilyParser","Parsing parent family...");
		for(int i = 0 ; i < objCategoriesList.size() ; i++){
			Family family = parseFamilyFromObjCategory(objCategoriesList.get(i),parentFamily.getIndentation() + 1, searchable);
			if(!searchable || (searchable&&family.isSearchable())){
				parentFamily.addChild(family);
			}
		}
		return parentFamily;
	}

	/**
	 * Copies the category's fields into a new Family and recurses into its subfamilies, passing
	 * this family's indentation plus one.
	 */
	private static Family parseFamilyFromObjCategory(objCategories objCategories, int indentation, boolean searchable){
		Family family = new Family();
		family.setId(objCategories.getFamily_id());
		family.setName(objCategories.getName());
		family.setFile(objCategories.getFile());
		family.setFileBg(objCategories.getFilebg());
		family.setFileIcon(objCategories.getIcon());
		family.setDisplay(objCategories.getDisplay());
		family.setDisplayProducts(objCategories.getDisplayProducts());
		family.setSearchable(objCategories.isSearchable());
		family.setIndentation(indentation);
		for(int i = 0 ; i < objCategories.getSubfamilies().size() ; i++){
			// The child's subtree is built and filtered before the child itself is tested, so a
			// non-searchable child is dropped together with any searchable descendants.
			Family subFamily = parseFamilyFromObjCategory(objCategories.getSubfamilies().get(i), family.getIndentation() + 1, searchable);
			if(!searchable || (searchable&&subFamily.isSearchable())){
				family.addChild(subFamily);
			}
		}
		return family;
	}
}
