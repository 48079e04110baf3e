/*
 * Turns an XOR-encoded flash-card file into rows in the question database. parseFlashCardJsonData
 * decodes the whole file into a sibling ".temp" file through toByteArray and decrypt, then streams
 * that copy through readJsonStream. For each project, readJsonStream first clears the stored
 * questions and responses and then inserts one Question per entry. parseResult and
 * setQuestionParam build the same objects in memory from an org.json array instead of writing
 * them. The two manager fields are set and opened by readJsonStream, so removeQuestionAndResponse
 * works only during that call.
 */
package com.zenrono.flashlib.parse;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.google.gson.stream.JsonReader;
import com.zenrono.flashlib.data.ProjectFlashCard;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.database.ResponseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashJsonParser{

	private QuestionManager questionManager;
	private ResponseManager responseManager;
	
	/**
	 * Returns true only when every project in the decoded copy was read and inserted. Any
	 * exception while reading the copy is printed and becomes false, while failures decoding the
	 * file itself propagate as IOException. A missing path is first created empty; it decodes to
	 * an empty document, which the reader rejects, giving false.
	 */
	public boolean parseFlashCardJsonData(Context context, String strPathName)throws JSONException, IOException {
		
		if(!new File(strPathName).exists()){
			new File(strPathName).createNewFile();
		}
		File encriptedJsonFile = new File(strPathName);
		// The returned name is the input path plus ".temp", so deck/json.txt becomes
		// deck/json.txt.temp.
		String readableJsonFilePathName = toByteArray(encriptedJsonFile);
		File readableJsonFile = new File(readableJsonFilePathName);
		boolean result = false; 
		try {
			result = readJsonStream(new FileInputStream(readableJsonFile),context);
			// The plain-text copy is removed once reading returns, whether it returned true or
			// false.
			readableJsonFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns a path, not bytes: it reads every byte of the file, decodes them and writes the text
	 * beside the original. The length is cast to int, so the file must fit in an int-sized array.
	 * The read is repeated because one call may return fewer bytes than asked. FileWriter and new
	 * String both use the platform default charset.
	 */
	private static String toByteArray(File file) throws FileNotFoundException,IOException{  
	    int len = (int)file.length(); 
	    int readDone = 0;
	    byte[] ba = new byte[len];  
	    InputStream is = new FileInputStream(file);
	    String plainTextFilePathName = file.getPath() + ".temp";
	    File decriptedFile = new File(plainTextFilePathName);
	    decriptedFile.createNewFile();
	    FileWriter fw = new FileWriter(decriptedFile);
	    while(readDone < len){
	    	readDone += is.read(ba, readDone, len - readDone);
	    }
	    fw.write(decrypt(ba));
	    fw.close();
	    is.close();
	    
	    return plainTextFilePathName;  
	} 
	
	// Each byte of the stored file is XOR-ed with 0x40.
	private static String decrypt(byte[] ba){
		for(int i = 0; i<ba.length;i++) ba[i] = (byte) (ba[i] ^ 0x40);
		return new String(ba);
	}
		
	/**
	 * Expects a top-level array of objects, each with an integer projectId and a data array of
	 * question objects, and matches names ignoring case. The old rows of a project are deleted
	 * when its projectId is seen, so projectId must come before data, or the questions are stored
	 * under project 0. For example, [{"projectId":5,"data":[{"question":"Q","answer":"A"}]}]
	 * deletes project 5's rows and inserts one unseen question for project 5.
	 */
	public boolean readJsonStream(InputStream in, Context context) throws Exception {
		boolean result = false;
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		questionManager = new QuestionManager(context);
		responseManager = new ResponseManager(context);
		questionManager.openQuestionDB();
		responseManager.openresponseDB();
		reader.beginArray();
		while (reader.hasNext()) {
		    reader.beginObject();
		    int projectId=0;
		    while (reader.hasNext()) {
		      String name = reader.nextName();
		      if(name.equalsIgnoreCase("projectId")){
		    	  projectId = reader.nextInt();
		    	  removeQuestionAndResponse(projectId);
		      }else if (name.equalsIgnoreCase("data")) {
		        reader.beginArray();
		        while (reader.hasNext()) {
		          	reader.beginObject();
		          	Question question = new Question();
		          while (reader.hasNext()) {
		            String jsonQuestion = reader.nextName();
		            if(jsonQuestion.equalsIgnoreCase("question")){
		            	question.setQuestionStory(reader.nextString());
		            }if(jsonQuestion.equalsIgnoreCase("answer")){
		            	question.setAnswer(reader.nextString());
		            }if(jsonQuestion.equalsIgnoreCase("review")){
		            	question.setReview(reader.nextString());
		            }if(jsonQuestion.equalsIgnoreCase("company")){
		            	question.setCompany(reader.nextString());
		            }if(jsonQuestion.equalsIgnoreCase("questionId")){
		            	question.setqId(reader.nextString());
		            }if(jsonQuestion.equalsIgnoreCase("qTemplate")){
		            	question.setQuestionTemplate(reader.nextString());
		            }if(jsonQuestion.equalsIgnoreCase("aTemplate")){
		            	question.setAnswerTemplate(reader.nextString());
		            }
		          }
		          question.setIsQuestionSeen(0);
				  question.setProjectId(projectId);
				  // A failed insert stops the whole import with false, and the rows this call
				  // already deleted or inserted are not undone here.
				  try {
					questionManager.insert(question);
				} catch (SQLiteException e) {
					e.printStackTrace();
					reader.close();
					return result;
				} catch(RuntimeException e){
					e.printStackTrace();
					reader.close();
					return result;
				}
		          reader.endObject();
		        }
		        reader.endArray();
		      } else {
		        // Values under any other project-level name are skipped whole, including nested
		        // arrays or objects.
		        reader.skipValue();
		      }
		    }
		    reader.endObject();
		  }
		reader.endArray();
		reader.close();
		result = true; 
		return result;
	}
	
	private void removeQuestionAndResponse(int currentProjectId) {
		questionManager.delete(currentProjectId);
		responseManager.delete(currentProjectId);
	}

	/**
	 * Builds one ProjectFlashCard per array element. getInt and getJSONArray throw JSONException
	 * when projectId or data is absent, so one malformed project aborts the whole list.
	 */
	private List<ProjectFlashCard> parseResult(JSONArray data) throws JSONException {
		List<ProjectFlashCard> projectFlashCardList = new ArrayList<ProjectFlashCard>();
		for(int i = 0; i < data.length(); i++){
			JSONObject projectJsonObject = data.getJSONObject(i);
			ProjectFlashCard projectFlashCard = new ProjectFlashCard();
			int projectId = projectJsonObject.getInt("projectId");
			projectFlashCard.setProjectId(projectId);
			List<Question> questionList = new ArrayList<Question>();
			
			JSONArray questionJsonArray = projectJsonObject.getJSONArray("data");
			for(int j = 0; j < questionJsonArray.length(); j++){
				JSONObject questionJsonObject = questionJsonArray.getJSONObject(j);
				Question question = new Question();
				setQuestionParam(question, questionJsonObject);
				question.setIsQuestionSeen(0);
				question.setProjectId(projectId);
				questionList.add(question);
			}
			projectFlashCard.setQuestions(questionList);
			projectFlashCardList.add(projectFlashCard);
		}
		return projectFlashCardList;
	}

	/**
	 * Only keys present in the object are copied, so an absent key leaves that field as a new
	 * Question has it.
	 */
	private void setQuestionParam(Question question, JSONObject questionJsonObject)throws JSONException {
		if(questionJsonObject.has("question")){
			question.setQuestionStory(questionJsonObject.getString("question"));
		}if(questionJsonObject.has("answer")){
			question.setAnswer(questionJsonObject.getString("answer"));
		}if(questionJsonObject.has("company")){
			question.setCompany(questionJsonObject.getString("company"));
		}if(questionJsonObject.has("review")){
			question.setReview(questionJsonObject.getString("review"));
		}if(questionJsonObject.has("questionId")){
			question.setqId(questionJsonObject.getString("questionId"));
		}if(questionJsonObject.has("qTemplate")){
			question.setQuestionTemplate(questionJsonObject.getString("qTemplate"));
		}if(questionJsonObject.has("aTemplate")){
			question.setAnswerTemplate(questionJsonObject.getString("aTemplate"));
		}
		question.setIsQuestionSeen(0);
	}
}
