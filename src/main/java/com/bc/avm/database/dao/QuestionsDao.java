/*
 * Stores quiz questions in the questions table, keyed by a text id the caller supplies and grouped
 * by episode id. insertQuestionList writes rows from Questions objects, and deleteEpisodeData
 * removes one episode's questions. One getQuestionList overload returns every row. The other
 * returns one episode's questions sorted by id and joined with the user's stored responses through
 * UserResponseDao. Each method builds its own DatabaseHelper, opens a database and closes it in a
 * finally block.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.model.databse.Questions;
import com.bc.avm.model.databse.UserResponse;

import java.util.ArrayList;

public class QuestionsDao {
	
	private static final String TAG = "QuestionsDao";
	 	
	public static final String TABLE_NAME = "questions";
	 	
	
	public static final String KEY_ID = "_id";
  	public static final String KEY_EPISODE_ID = "eid";
  	public static final String KEY_QUESTION_TYPE = "qtype";
  	public static final String KEY_QUESTION_RUBRIC= "qrubric";
  	public static final String KEY_QUESTION_BODY ="qbody";
  	public static final String KEY_OPTION_LAYOUT="olayout";
  	public static final String KEY_RESPONSE_TYPE = "restype";
  	public static final String KEY_OPTIONS = "options";
  	public static final String KEY_ANSWERS = "answers";
  	public static final String KEY_MODEL_PARAGRAPH ="mpara";
  	public static final String KEY_QUESTION_LAYOUT ="qlayout";
        

	/**
	 * Here _id is TEXT with no autoincrement, so each inserted row must carry its own id. The
	 * full-row reader reads indexes 0 to 10 in this declared column order.
	 */
	public static final String CREATE_QUESTIONS_TABLE =
			"CREATE TABLE " + TABLE_NAME + "(" +
			KEY_ID  + " TEXT primary key," +
			KEY_EPISODE_ID  + " TEXT," +
			KEY_QUESTION_TYPE  + " TEXT," +
			KEY_QUESTION_RUBRIC  + " TEXT," +
			KEY_QUESTION_BODY  + " TEXT," +
			KEY_OPTION_LAYOUT  + " TEXT," +
			KEY_RESPONSE_TYPE  + " TEXT," +
			KEY_OPTIONS  + " TEXT," +
			KEY_ANSWERS  + " TEXT," +
			KEY_MODEL_PARAGRAPH  + " TEXT," +
			KEY_QUESTION_LAYOUT  + " TEXT)" ;
	
	private Context _context = null;

	//Constructor of the class
	public QuestionsDao(){
		
	}
	
	//Constructor of the class accepting context
	public QuestionsDao(Context context){
		_context = context;
	}
	
	


	/**
	 * <p>This method will insert all questions data</p>
	 * 
	 * @param QuestionsList contains the list of questions data that has to be inserted into database.
	 * @return void.
	 * @throws Exception.
	 */
	
	public void insertQuestionList(ArrayList<Questions> QuestionsList) throws Exception{
		
		Log.i(TAG,"insertQuestionList()");
		
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		
		try{
				helper = new DatabaseHelper(_context);
			database = helper.getWritableDatabase();
			
			// The same ContentValues serves every row, and all eleven keys are put again on each
			// pass, so no value carries over from the previous question. SQLiteDatabase.insert
			// returns -1 instead of throwing when a row fails, for example on an id that is
			// already stored. The result is not checked, so that question is not stored and the
			// loop goes on.
			ContentValues questionsValues = new ContentValues();
			Questions queationsData = null; 
				
			int qSize = QuestionsList.size();
			
			for(int i=0;i<qSize;i++)
			{	
				queationsData = QuestionsList.get(i);
				
				questionsValues.put(KEY_ID,queationsData.getId());
				questionsValues.put(KEY_EPISODE_ID,queationsData.getEpisodeId());
				questionsValues.put(KEY_QUESTION_TYPE,queationsData.getQuestionType());
				questionsValues.put(KEY_QUESTION_RUBRIC,queationsData.getQuestionRubric());
				questionsValues.put(KEY_QUESTION_BODY,queationsData.getQuestionBody());
				questionsValues.put(KEY_OPTION_LAYOUT,queationsData.getOptionLayout());
				questionsValues.put(KEY_RESPONSE_TYPE,queationsData.getResponseType());
				questionsValues.put(KEY_OPTIONS,queationsData.getOptions());
				questionsValues.put(KEY_ANSWERS,queationsData.getAnswers());
				questionsValues.put(KEY_MODEL_PARAGRAPH,queationsData.getModelParagraph());				
				questionsValues.put(KEY_QUESTION_LAYOUT,queationsData.getQuestionLayout());
				database.insert(TABLE_NAME, null, questionsValues);
				
			}
			
		}finally{
			database.close();
		}
		
				
	}
	
	
	public ArrayList<Questions> getQuestionList() throws Exception{
		
		Log.i(TAG,"getQuestionList()");
		
		
		
		ArrayList<Questions> QuestionList = new ArrayList<Questions>();
		
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		try{
			
			helper = new DatabaseHelper(_context);
			database = helper.getReadableDatabase();
			// A null projection returns the columns in table order, so eid is index 1 here. This
			// reader does not set the attempted, response or correct fields.
			cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
			
			cursor.moveToFirst();
			
			while (cursor.isAfterLast() == false) {
				Questions Question = new Questions();
				
				Question.setId(cursor.getString(0));
				Question.setEpisodeId(cursor.getString(1));
				Question.setQuestionType(cursor.getString(2));
				Question.setQuestionRubric(cursor.getString(3));
				Question.setQuestionBody(cursor.getString(4));
				Question.setOptionLayout(cursor.getString(5));				
				Question.setResponseType(cursor.getString(6));
				Question.setOptions(cursor.getString(7));
				Question.setAnswers(cursor.getString(8));
				Question.setModelParagraph(cursor.getString(9));				
				Question.setQuestionLayout(cursor.getString(10));
				
				QuestionList.add(Question);
		       
		        cursor.moveToNext();
			}
								
		}catch (Exception e) {
			// Any exception, including one from a setter, reaches the caller as a new Exception
			// with no message or cause.
			throw new Exception(); 
		}
		
		finally{
			cursor.close();
			database.close();
		}
		
		
		return QuestionList;
	}

	/**
	 * <p>This is overloaded method that returns the questions of the given episode
	 * present in database, together with the user's responses</p>
	 * 
	 * @param episodeId. takes the id of episode.
	 * @return questionList. ArrayList of Questions.
	 * @throws Exception.
	 */
	
	public ArrayList<Questions> getQuestionList(String episodeId) throws Exception{
		Log.i(TAG,"getQuestionList() For episode id");
		// The projection puts eid last, so here the episode id is read from index 10. Every other
		// field sits one index lower than in the full-row reader.
		String[] projection = new String[] { KEY_ID, KEY_QUESTION_TYPE, KEY_QUESTION_RUBRIC, KEY_QUESTION_BODY,KEY_OPTION_LAYOUT, 
				KEY_RESPONSE_TYPE, KEY_OPTIONS, KEY_ANSWERS, KEY_MODEL_PARAGRAPH, KEY_QUESTION_LAYOUT ,KEY_EPISODE_ID};
		
		ArrayList<Questions> QuestionList = new ArrayList<Questions>();
		
	
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		try{
			
			helper = new DatabaseHelper(_context);
			database = helper.getReadableDatabase();		
			UserResponseDao userResponseDao = new UserResponseDao(_context);
			
			// Ordering by _id sorts the ids as text, not as numbers: ids "1", "2" and "10" come
			// back as "1", "10", "2".
			cursor = database.query(TABLE_NAME,  projection, KEY_EPISODE_ID+"=?", new String[]{episodeId} ,null, null, KEY_ID);
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false) 
			{
				Questions question = new Questions();
				question.setId(cursor.getString(0));
				question.setQuestionType(cursor.getString(1));				
				question.setQuestionRubric(cursor.getString(2));
				question.setQuestionBody(cursor.getString(3));			
				question.setOptionLayout(cursor.getString(4));
				question.setResponseType(cursor.getString(5));
				question.setOptions(cursor.getString(6));
				question.setAnswers(cursor.getString(7));
				question.setModelParagraph(cursor.getString(8));
				question.setQuestionLayout(cursor.getString(9));	
				question.setEpisodeId(cursor.getString(10));
				
				// The response is looked up by this question's id while the cursor is still open,
				// with one lookup per row.
				UserResponse userResponse = userResponseDao.getUserResponse(cursor.getString(0));
				
				// A stored response marks the question attempted and copies its data and
				// correctness. With no response, the question is unattempted, has a null response
				// and counts as not correct.
				if(userResponse != null)
				{
					question.setAttempted(true);
					question.setUserResponse(userResponse.getResponseData());
					if(userResponse.getIsCorrect() == false)
					{
						question.setCorrect(false);
					}else
					{
						question.setCorrect(true);
					}					
				}
				else
				{
					try
					{
						question.setAttempted(false);
						question.setUserResponse(null);
						question.setCorrect(false);
					}catch (Exception e) 
					{
						e.printStackTrace();
					}
										
				}
						
				QuestionList.add(question);			
				cursor.moveToNext();
			}
			
			
	
		}catch (Exception e) {
			// Failures from the query, the response lookup or the setters reach the caller as a
			// new Exception with no message or cause.
			throw new Exception(); 
		}finally{
			cursor.close();
			database.close();
		}
		
	
		return QuestionList;
	}
	
	
	
	public void deleteEpisodeData(String episodeId) throws Exception{
		
		Log.i(TAG,"deleteEpisodeData()");
		
		
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		
		
		try{
			helper = new DatabaseHelper(_context);
			database = helper.getWritableDatabase();
			// Removes every question of the episode in one statement and touches only this table.
			// An episode id with no questions deletes nothing.
			database.delete(TABLE_NAME,KEY_EPISODE_ID+ "=?",new String[]{episodeId});
		}finally{
			database.close();
		}
	}
	
	
}
