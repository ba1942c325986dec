/*
 * Holds a delivery window as two long hour values and supplies a Gson deserializer that reads them
 * from a JSON object whose key is the start hour and whose value is the end hour.
 */
package com.brasarex.library.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

public class DeliveryHour implements Serializable {

	long deliveryFromHour = 0;
	long deliveryToHour = 0;
	
	/**
	 * Each entry overwrites both fields, so with several entries only the last one counts, and an
	 * empty object leaves both at 0; for example {"8": 14} gives from 8 and to 14.
	 */
	public static JsonDeserializer<DeliveryHour> DeliveryHourDeserializer=new JsonDeserializer<DeliveryHour>() {
		@Override
		public DeliveryHour deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			
			// Throws IllegalStateException if the element is not a JSON object.
			JsonObject jobject = json.getAsJsonObject();
			
			DeliveryHour deliveryHour = new DeliveryHour();
			
			if (!jobject.entrySet().isEmpty()) {
				
				for (Map.Entry<String, JsonElement> entry : jobject.entrySet()) {
					
					// Keys are always strings, so the key is wrapped in a JsonPrimitive to let
					// Gson parse it as a Long.
					deliveryHour.setDeliveryFromHour(context.<Long> deserialize(new JsonPrimitive(entry.getKey()), Long.class));
					deliveryHour.setDeliveryToHour(context.<Long> deserialize(entry.getValue(),Long.class));
				}
			
			}
			
			return deliveryHour;
			
		}
	};
	
	public long getDeliveryFromHour() {
		return deliveryFromHour;
	}

	public void setDeliveryFromHour(long deliveryFromHour) {
		this.deliveryFromHour = deliveryFromHour;
	}

	public long getDeliveryToHour() {
		return deliveryToHour;
	}

	public void setDeliveryToHour(long deliveryToHour) {
		this.deliveryToHour = deliveryToHour;
	}
	
}
